/*
 * Reacts to view pager page changes; only page selection does any work.
 */
package com.torreza.race.logger;

final class PageChangeListener
	implements android.support.v4.view.ViewPager.OnPageChangeListener
{
	final GPS gps;

	PageChangeListener(GPS paramGPS)
	{
		this.gps = paramGPS;
	}

	public final void onPageScrollStateChanged(int paramInt)
	{
	}

	public final void onPageScrolled(int paramInt, float paramFloat, int paramInt2)
	{
	}

	public final void onPageSelected(int paramInt)
	{
		// On each selection, the temporary touch block is released, the page index goes to
		// AppConfig.lastOrientationA and, with live logging on, is sent out; then the menu and
		// adapter are refreshed.
		MyTouchableWrapper.deactivateTmpBlock();
		AppConfig.lastOrientationA = paramInt;
		if (this.gps.liveLogEnabled)
			gps.sendNavigationLayout(AppConfig.lastOrientationA);
		gps.updateMenu();
		if (this.gps.pagerAdapter != null)
			this.gps.pagerAdapter.notifyDataSetChanged();
		// NavigationHelper.flush is static; the gps.navigationHelper check only decides whether it
		// runs.
		if (this.gps.navigationHelper != null)
			NavigationHelper.flush();
	}
}
