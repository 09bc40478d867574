/*
 * Serves pre-built views to a ViewPager by page id. addPage registers a view and its title, and
 * the pager adds and removes those same views as positions come and go. A per-page int state array
 * is saved and restored as a VPager_ScrollState.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/** Provides views to a view pager.
 */
public final class TabPagerAdapter extends android.support.v4.view.PagerAdapter {

    private final Context context;
    /**
     * Titles are static and shared by every adapter instance; pages and the count belong to this instance.
     */
    private final Map<Integer,View> pageViews = new HashMap<Integer, View>();
    /**
     * Because this map is static, a title added by one adapter replaces the title for the same id
     * in every other adapter.
     */
    private static Map<Integer,String> pageTitles = new HashMap<Integer, String>();
    private int[] pageStates;
    private int pageCount;

    public TabPagerAdapter(final Context theContext) {
        context = theContext;
    }

    @Override
    public final CharSequence getPageTitle(final int position) {
        
        return TabPagerAdapter.getTitle(position);
    }

    public final void addPage(final int id, final String title, final View page) {
       
        pageViews.put(id, page);
        pageTitles.put(id, title);

        // create new state array
        pageCount = id+1; // total number of pages
        pageStates = new int[pageCount];
        
        for (int i = 0; i < pageCount; i++ ) {
            pageStates[i] = 0;
        }
    }

    /**
     * Returns null for an id that was never added.
     */
    public static String getTitle(final int id) {

        return pageTitles.get(id);
    }

    @Override
    public final int getCount() {
        
        return pageCount;
    }

    @Override
    public final Object instantiateItem(final View collection, final int position) {

        final View page = pageViews.get(position);

        ((ViewPager) collection).addView(page, 0);

        return page;
    }

    @Override
    public final void destroyItem(final View collection, final int position, final Object view) {

        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public final boolean isViewFromObject(final View arg0, final Object arg1) {
        
        // instantiateItem returns the page view itself as the key object, so comparing it with the
        // view identifies the page.
        return arg0.equals(arg1);
    }

    @Override
    public final void restoreState(final Parcelable state, final ClassLoader loader) {

        // Any other kind of saved state is ignored, and the current states are kept.
        if( state instanceof VPager_ScrollState )
        {
            pageStates = ((VPager_ScrollState)state).getValues();
        }
    }

    @Override
    public final Parcelable saveState() {

        // Store current page scroll state
        return new VPager_ScrollState(pageStates);
    }
}
