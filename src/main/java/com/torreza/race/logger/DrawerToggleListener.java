package com.torreza.race.logger;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;

final class DrawerToggleListener extends android.support.v4.app.a_2
{
	final GPS gps;

	DrawerToggleListener(GPS paramGPS, Activity paramActivity, DrawerLayout paramDrawerLayout)
	{
		super(paramActivity, paramDrawerLayout);
		this.gps = paramGPS;
	}

	public final void c()
	{
		gps.updateMenu();
	}

	public final void b()
	{
		gps.prepareDrawer();
		gps.refreshDrawer();
		gps.updateMenu();
	}
}
