/*
 * Logs the outcome of a geofence add request at debug level. The Result is cast to Status, so this
 * callback may only be attached to Status results, as GoogleApiLocationManager does.
 */
package com.torreza.race.location;

import com.torreza.DebugLog;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

final class GeofenceResultCallback implements ResultCallback {

	final GoogleApiLocationManager locationManager;

	GeofenceResultCallback(GoogleApiLocationManager gam) {
		this.locationManager = gam;
	}

	@Override
	public final void onResult(Result result) {
		DebugLog
				.logDebug("GoogleApiLocationManager", "Geofence adding status: " + ((Status) result).toString());
	}

}
