/*
 * Runnable posted by the license check task that switches to the map view through the activity's
 * menu handler on the UI thread.
 */
package com.torreza.race.logger;

final class ShowMapRunnable implements Runnable {
    final LicenseCheckTask2 owner;

    ShowMapRunnable(LicenseCheckTask2 ownerRef) {
        owner = ownerRef;
    }

    public final void run() {
        owner.gps.handleMenuItem(R.string.MapView);
    }
}
