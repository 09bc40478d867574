/*
 * Runs the ReStart menu action on the activity when it is executed as a Runnable.
 */
package com.torreza.race.logger;

final class ReStartRunnable implements Runnable {
    final GPS activity;

    ReStartRunnable(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void run() {
        this.activity.handleMenuItem(R.string.ReStart);
    }
}
