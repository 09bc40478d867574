/*
 * Logs a failed client connection at info level and nothing more; the ConnectionResult is not
 * examined and no reconnect is attempted, so requested updates stay unregistered.
 */
package com.torreza.race.location;

import com.torreza.DebugLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

final class ApiConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
	final GoogleApiLocationManager locationManager;

	ApiConnectionFailedListener(GoogleApiLocationManager locationManager) {
		this.locationManager = locationManager;
	}

	@Override
	public final void onConnectionFailed(ConnectionResult result) {
		DebugLog.logInfo("GoogleApiLocationManager", "GoogleApiClient connection has failed");
	}
}
