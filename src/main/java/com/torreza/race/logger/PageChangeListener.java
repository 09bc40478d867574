package com.torreza.race.logger;

final class PageChangeListener
	implements android.support.v4.view.df
{
	final GPS gps;

	PageChangeListener(GPS paramGPS)
	{
		this.gps = paramGPS;
	}

	public final void b(int paramInt)
	{
	}

	public final void a(int paramInt, float paramFloat)
	{
	}

	public final void a(int paramInt)
	{
		MyTouchableWrapper.deactivateTmpBlock();
		AppConfig.lastOrientationA = paramInt;
		if (this.gps.liveLogEnabled)
			gps.sendNavigationLayout(AppConfig.lastOrientationA);
		gps.updateMenu();
		if (this.gps.pagerAdapter != null)
			this.gps.pagerAdapter.a();
		if (this.gps.navigationHelper != null)
			NavigationHelper.flush();
	}
}
