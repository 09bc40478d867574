/*
 * Stores each location update from the LocationTracker started by PoiLocationTask in that task's
 * lastLocation, where a later poll() can pick it up as the POI position.
 */
package com.torreza.race.logger;

import android.location.Location;

final class PoiLocationListener implements LocationCallback {
	final PoiLocationTask task;

	PoiLocationListener(final PoiLocationTask locationTask) {
		this.task = locationTask;
	}

	@Override
	public final void onLocationUpdate(final Location location) {
		this.task.lastLocation = location;
	}
}
