/*
 * Runnable posted by the license check task that opens the tracks view through the activity's menu
 * handler on the UI thread.
 */
package com.torreza.race.logger;

final class OpenMapRunnable implements Runnable {
    final LicenseCheckTask2 owner;

    OpenMapRunnable(LicenseCheckTask2 ownerRef) {
        owner = ownerRef;
    }

    public final void run() {
        owner.gps.handleMenuItem(R.string.OpenMap);
    }
}
