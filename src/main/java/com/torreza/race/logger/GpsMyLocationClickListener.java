/*
 * After activating the touch block, moves the two position holders and the map controller, each
 * only if present, to the current location.
 */
package com.torreza.race.logger;

import android.location.Location;
import android.view.View;

final class GpsMyLocationClickListener implements View.OnClickListener {

	final GPS gps;
	
	GpsMyLocationClickListener(GPS gps){
		this.gps = gps;
	}
	
	@Override
	public final void onClick(View v) {
		Location loc = gps.googleMap.getMyLocation();
		
		// Falls back to AppConfig.getLastLocation() when the map gives no location; no further
		// null check follows.
		if (loc == null) {
			loc = AppConfig.getLastLocation();
		}
		MyTouchableWrapper.activateBlock();
		
		if (gps.jhPrimary != null) {
			gps.jhPrimary.setPosition(loc, true);
		}
		
		if (gps.jhSecondary != null) {
			gps.jhSecondary.setPosition(loc, true);
		}
		
		if (gps.mapController != null) {
			gps.mapController.setPosition(loc, true);
		}
	}
}
