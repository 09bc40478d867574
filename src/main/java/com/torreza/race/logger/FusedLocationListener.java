/*
 * Receives fused-provider location callbacks and records each fix on the shared LocationTracker,
 * both as its latest fused location and in its collection keyed by the fix's reported accuracy.
 */
package com.torreza.race.logger;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

/**
 * Listens to Fused location updates
 */
final class FusedLocationListener implements LocationListener {

	final LocationTracker getLocationTracker;

	private FusedLocationListener(LocationTracker getLocationTracker) {
		this.getLocationTracker = getLocationTracker;
	}

	/**
	 * The byte parameter is never read; it only selects this package-visible constructor.
	 */
	FusedLocationListener(LocationTracker getLocationTracker, byte marker) {
		this(getLocationTracker);
	}

	@Override
	public final void onLocationChanged(Location location) {
		getLocationTracker.fusedLocation = location;
		getLocationTracker.fixesByAccuracy.put(location.getAccuracy(), location);
	}
}
