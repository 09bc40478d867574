/*
 * Drawer toggle for the GPS activity's DrawerLayout, set up with the drawer icon and the open and
 * close strings. Closing the drawer only updates the menu; opening it first prepares and refreshes
 * the drawer contents, then updates the menu.
 */
package com.torreza.race.logger;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;

final class DrawerToggleListener extends android.support.v4.app.ActionBarDrawerToggle
{
	final GPS gps;

	DrawerToggleListener(GPS paramGPS, Activity paramActivity, DrawerLayout paramDrawerLayout)
	{
		super(paramActivity, paramDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
		this.gps = paramGPS;
	}

	public final void onDrawerClosed(android.view.View drawerView)
	{
		gps.updateMenu();
	}

	public final void onDrawerOpened(android.view.View drawerView)
	{
		gps.prepareDrawer();
		gps.refreshDrawer();
		gps.updateMenu();
	}
}
