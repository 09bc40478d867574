/*
 * Location callback that overwrites a LocationWaitTask's lastLocation with each update, for the
 * task to check on its next tick.
 */
package com.torreza.race.logger;

import android.location.Location;

final class LocationUpdateListener2 implements LocationCallback {
    final LocationWaitTask locationWaiterTask;
    LocationUpdateListener2(LocationWaitTask task) {
        super();
        this.locationWaiterTask = task;
    }


    @Override
    public final void onLocationUpdate(Location location) {
        this.locationWaiterTask.lastLocation = location;
    }
}
