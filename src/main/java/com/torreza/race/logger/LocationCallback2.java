package com.torreza.race.logger;

import android.location.Location;

/**
 * Receives a location
 * together with a time value.
 */
public interface LocationCallback2 {
	/**
	 * Delivers a location together with a separate time value.
	 */
	public void onLocation(Location location, long time);
}
