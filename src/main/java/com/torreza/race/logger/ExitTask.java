/*
 * Runnable that asks the GPS object to handle the RealExit menu item.
 */
package com.torreza.race.logger;

final class ExitTask implements Runnable {
    final ExitConfirmListener    owner;

    ExitTask(ExitConfirmListener exitConfirmListener) {
        this.owner = exitConfirmListener;
    }

    public final void run() {
        this.owner.gps.handleMenuItem(R.string.RealExit);
    }
}
