/*
 * Switches the maps between the live feed and another named source.
 */
package com.torreza.race.logger;

final class SourceChangedRunnable implements Runnable {
    final GPS activity;
    final String source;

    SourceChangedRunnable(GPS gps, String str) {
        this.activity = gps;
        this.source = str;
    }

    @Override
    public final void run() {
        boolean live;
        // source must not be null. "live" turns the touch block off and skips changeSource; any
        // other name turns the block on and asks the service to switch, and a failure there is
        // only printed.
        if (this.source.equals("live")) {
            live = true;
            MyTouchableWrapper.deactivateBlock();
        } else {
            live = false;
            MyTouchableWrapper.activateBlock();
            try {
                this.activity.gpsService.changeSource(this.source);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The maps are cleared and reloaded even if changeSource failed. The two map handlers drop
        // their MF markers while mapController resets its track layer, and each null target is
        // skipped.
        if (this.activity.mapHandlerPrimary != null) {
            this.activity.mapHandlerPrimary.cleanMFMarkers();
            this.activity.mapHandlerPrimary.setLiveAndLoad(live, true);
        }
        if (this.activity.mapHandlerSecondary != null) {
            this.activity.mapHandlerSecondary.cleanMFMarkers();
            this.activity.mapHandlerSecondary.setLiveAndLoad(live, true);
        }
        if (this.activity.mapController != null) {
            this.activity.mapController.resetTrackLayer();
            this.activity.mapController.setLiveAndLoad(live, true);
        }
    }
}
