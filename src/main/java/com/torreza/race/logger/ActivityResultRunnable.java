/*
 * Captures the arguments of an activity result so that a call to onActivityResult on the given GPS
 * activity can run later, whenever this Runnable is executed.
 */
package com.torreza.race.logger;

import android.content.Intent;

final class ActivityResultRunnable implements Runnable {
    final GPS activity;
    final Intent intent;
    final int requestCode;
    final int resultCode;

    /**
     * Arguments go in as request code, result code, then intent, and run passes them on in that
     * same order.
     */
    ActivityResultRunnable(GPS gps, int i, int i2, Intent intent) {
        this.activity = gps;
        this.requestCode = i;
        this.resultCode = i2;
        this.intent = intent;
    }

    @Override
    public final void run() {
        this.activity.onActivityResult(this.requestCode, this.resultCode, this.intent);
    }
}
