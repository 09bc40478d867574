/*
 * Closes the AppHelper dialog, then asks the GPS for fine location, external storage writing and
 * account access in a single requestPermissions call.
 */
package com.torreza.race.logger;

import android.Manifest;
import android.view.View;

final class GpsPermissionRequestListener implements View.OnClickListener {

	final GPS gps;
	
	GpsPermissionRequestListener(GPS gps){
		this.gps = gps;
	}
	
	@Override
	public final void onClick(View v) {
		AppHelper.dismiss();
		gps.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS});
	}
}
