/*
 * Single-method callback through which an implementer receives location updates.
 */
package com.torreza.race.logger;

import android.location.Location;

public interface LocationCallback {

	public void onLocationUpdate(Location location);
	
}
