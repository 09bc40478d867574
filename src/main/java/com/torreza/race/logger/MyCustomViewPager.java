package com.torreza.race.logger;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import org.mapsforge.map.android.view.MapView;

// lets map views keep horizontal gestures instead of the pager
public class MyCustomViewPager extends ViewPager {
	   public MyCustomViewPager(Context context) {
	       super(context);
	   }

	   public MyCustomViewPager(Context context, AttributeSet attrs){
	       super(context, attrs);
	   }

	    @Override
	    protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
	    	if (v instanceof MapView 
	    		|| v.getClass().getPackage().getName().contains("maps.")) {
	    			// map view - the map scrolls unless the touch is in the rightmost 15%
	    			return (x < (v.getWidth() * 0.85));
	    	}
	    	else {
	    		return super.canScroll(v, checkV, dx, x, y);
	    	}
	    }
	    
}
