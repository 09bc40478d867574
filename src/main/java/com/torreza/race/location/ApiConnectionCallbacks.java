/*
 * Callbacks for the location manager's client. A suspension is only logged. Each connect, or a
 * direct onConnected(null) call from RequestUpdatesTask, posts a LocationUpdateTask to the
 * manager's handler and ignores the hint.
 */
package com.torreza.race.location;

import android.os.Bundle;

import com.torreza.DebugLog;
import com.google.android.gms.common.api.GoogleApiClient;

final class ApiConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

	final GoogleApiLocationManager locationManager;

	ApiConnectionCallbacks(GoogleApiLocationManager locationManager) {
		this.locationManager = locationManager;
	}

	@Override
	public final void onConnectionSuspended(int cause) {
		DebugLog.logInfo("GoogleApiLocationManager", "GoogleApiClient connection has been suspend");
	}

	@Override
	public final void onConnected(Bundle connectionHint) {
		this.locationManager.handler.post(new LocationUpdateTask(this));
	}

}
