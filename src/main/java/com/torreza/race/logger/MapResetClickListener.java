/*
 * Dialog button handler that switches to the offline map. It returns the pager to its first page
 * if needed, sets the Google map's type to 0, refreshes the map controller with the offline map
 * preference, stores the saved map type and calls switchMapType(MapType.offline).
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class MapResetClickListener
	implements DialogInterface.OnClickListener
{
	final GPS gps;

	MapResetClickListener(GPS paramGPS)
	{
		this.gps = paramGPS;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		if (this.gps.viewPager.getCurrentItem() != 0)
			this.gps.viewPager.setCurrentItem(0);
		this.gps.googleMap.setMapType(0);
		this.gps.mapController.applyMapType(MapType2.Refresh, Prefs.prefs_offline_map);
		AppConfig.savedMapType = 250;
		this.gps.switchMapType(MapType.offline);
	}
}
