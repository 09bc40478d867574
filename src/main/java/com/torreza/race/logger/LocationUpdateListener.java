/*
 * Writes every location update into the shared LocationTracker. The newest fix replaces
 * networkLocation and is also put into fixesByAccuracy under its accuracy. The provider and status
 * callbacks do nothing.
 */
package com.torreza.race.logger;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener {

	/*
	 * Records each location fix, keyed by its accuracy.
	 */

	final LocationTracker tracker;

	private LocationUpdateListener(LocationTracker locationtracker) {
		tracker = locationtracker;
	}

	/**
	 * The byte argument is ignored; this constructor only forwards to the private one.
	 */
	LocationUpdateListener(LocationTracker locationtracker, byte byte0) {
		this(locationtracker);
	}

	public final void onLocationChanged(Location location) {
		tracker.networkLocation = location;
		float f = location.getAccuracy();
		tracker.fixesByAccuracy.put(f, location);
	}

	public final void onProviderDisabled(String s) {
	}

	public final void onProviderEnabled(String s) {
	}

	public final void onStatusChanged(String s, int i, Bundle bundle) {
	}

}
