/*
 * Zooms and centers every existing map so that both the last known location and a target
 * coordinate are in view.
 */
package com.torreza.race.logger;

import android.location.Location;

import com.torreza.DebugLog;
import com.torreza.race.logger.position.GeoPosition;

final class GotoPositionRunnable implements Runnable {
    final double latitude;
    final GPS activity;
    final double longitude;

    GotoPositionRunnable(GPS gps, double d, double d2) {
        this.activity = gps;
        this.latitude = d;
        this.longitude = d2;
    }

    @Override
    public final void run() {
        // Blocking is switched on before the maps move, as in GotoLocationRunnable.
        MyTouchableWrapper.activateBlock();
        Location lLast = new Location("Goto");
        lLast.setLatitude(this.latitude);
        lLast.setLongitude(this.longitude);
        try {
            // An exception thrown while building either GeoPosition or zooming a map ends the step
            // with the "No position or heading" toast; maps updated before the exception keep
            // their new view, and the rest are skipped.
            GeoPosition geoPose = new GeoPosition(AppConfig.getLastLocation());
            GeoPosition geoPosT = new GeoPosition(lLast);
            if (this.activity.mapHandlerPrimary != null) {
                // The last location is passed first and the target second.
                this.activity.mapHandlerPrimary.zoomSpanAndCenter(true, geoPose, geoPosT);
            }
            if (this.activity.mapHandlerSecondary != null) {
                this.activity.mapHandlerSecondary.zoomSpanAndCenter(true, geoPose, geoPosT);
            }
            if (this.activity.mapController != null) {
                this.activity.mapController.zoomSpanAndCenter(true, geoPose, geoPosT);
            }
        } catch (Exception e) {
            DebugLog.showToast(this.activity, this.activity.logTag, "No position or heading");
        }
    }
}
