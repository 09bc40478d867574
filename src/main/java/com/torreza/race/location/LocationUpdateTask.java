/*
 * Runs on the manager's handler after a connect or a new update request. While the client is
 * connected, it hands the last known location once to lastLocationListener, then registers
 * updateListener with a request built from the manager's stored settings. It always ends by
 * posting postConnectAction.
 */
package com.torreza.race.location;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

final class LocationUpdateTask implements Runnable {
	final ApiConnectionCallbacks apiConnectionCallbacks;

	LocationUpdateTask(ApiConnectionCallbacks apiConnectionCallbacks) {
		this.apiConnectionCallbacks = apiConnectionCallbacks;
	}

	@Override
	public final void run() {
		// The listener is cleared after one delivery, so it gets a single location, which
		// getLastLocation may give as null.
		if ((this.apiConnectionCallbacks.locationManager.lastLocationListener != null)
				&& this.apiConnectionCallbacks.locationManager.apiClient.isConnected()) {
			this.apiConnectionCallbacks.locationManager.lastLocationListener
					.onLocationChanged(LocationServices.FusedLocationApi
							.getLastLocation(this.apiConnectionCallbacks.locationManager.apiClient));
			this.apiConnectionCallbacks.locationManager.lastLocationListener = null;
		}
		if ((this.apiConnectionCallbacks.locationManager.updateListener != null)
				&& this.apiConnectionCallbacks.locationManager.apiClient.isConnected()) {
			// The fastest interval equals the interval, so an interval of 5000 caps updates at one
			// per 5000 ms.
			this.apiConnectionCallbacks.locationManager.locationRequest = new LocationRequest()
					.setPriority(this.apiConnectionCallbacks.locationManager.priority)
					.setInterval(this.apiConnectionCallbacks.locationManager.interval)
					.setFastestInterval(this.apiConnectionCallbacks.locationManager.interval)
					.setSmallestDisplacement(this.apiConnectionCallbacks.locationManager.minDisplacement);
			LocationServices.FusedLocationApi.requestLocationUpdates(
					this.apiConnectionCallbacks.locationManager.apiClient,
					this.apiConnectionCallbacks.locationManager.locationRequest,
					this.apiConnectionCallbacks.locationManager.updateListener);
		}
		this.apiConnectionCallbacks.locationManager.handler.post(this.apiConnectionCallbacks.locationManager.postConnectAction);
	}
}
