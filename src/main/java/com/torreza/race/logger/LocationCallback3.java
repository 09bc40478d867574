/*
 * Stores each location update it receives as the owning TrackLogTask's lastFix, which that task's
 * refresh then reads.
 */
package com.torreza.race.logger;

import android.location.Location;

final class LocationCallback3 implements LocationCallback {
	final TrackLogTask task;

	LocationCallback3(TrackLogTask tracklogtask) {
		task = tracklogtask;
	}

	public final void onLocationUpdate(Location location) {
		task.lastFix = location;
	}
}
