/*
 * Runnable posted to the UI handler that asks the GPS object to handle the ReStart menu item.
 */
package com.torreza.race.logger;

final class LogDirRestartTask implements Runnable {
    final LogDirChoiceListener    owner;

    LogDirRestartTask(LogDirChoiceListener logDirChoiceListener) {
        this.owner = logDirChoiceListener;
    }

    public final void run() {
        this.owner.gps.handleMenuItem(R.string.ReStart);
    }
}
