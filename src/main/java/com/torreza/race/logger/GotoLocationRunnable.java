/*
 * Centers every existing map view on a fixed coordinate.
 */
package com.torreza.race.logger;

import android.location.Location;

final class GotoLocationRunnable implements Runnable {
    final double latitude;
    final GPS activity;
    final double longitude;

    GotoLocationRunnable(GPS gps, double d, double d2) {
        this.activity = gps;
        this.latitude = d;
        this.longitude = d2;
    }

    @Override
    public final void run() {
        // Blocking is switched on before the maps move, as SourceChangedRunnable also does for
        // sources other than live.
        MyTouchableWrapper.activateBlock();
        // The provider name "Goto" only labels the Location, and only latitude and longitude are
        // set; each of the three map targets may be null and is skipped on its own.
        Location l = new Location("Goto");
        l.setLatitude(this.latitude);
        l.setLongitude(this.longitude);
        if (this.activity.mapHandlerPrimary != null) {
            this.activity.mapHandlerPrimary.setPosition(l, true);
        }
        if (this.activity.mapHandlerSecondary != null) {
            this.activity.mapHandlerSecondary.setPosition(l, true);
        }
        if (this.activity.mapController != null) {
            this.activity.mapController.setPosition(l, true);
        }
    }
}
