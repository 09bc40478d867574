/*
 * Stops location updates on the manager's handler thread.
 */
package com.torreza.race.location;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

final class RemoveUpdatesTask implements Runnable {

	final GoogleApiLocationManager locationManager;

	final LocationListener listener;

	RemoveUpdatesTask(GoogleApiLocationManager locationManager, LocationListener listener) {
		this.locationManager = locationManager;
		this.listener = listener;
	}

	@Override
	public final void run() {
		// This is cleared first, connected or not, so a later connect will not register it again;
		// it is cleared even if it differs from the listener removed.
		this.locationManager.updateListener = null;
		if ((this.locationManager.apiClient != null) && this.locationManager.apiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(this.locationManager.apiClient, this.listener);
		}
	}

}
