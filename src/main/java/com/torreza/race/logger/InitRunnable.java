/*
 * Runnable whose only action is to call AppConfig.allowNetworkOnMainThread.
 */
package com.torreza.race.logger;

final class InitRunnable implements Runnable {
    InitRunnable() {
    }

    @Override
    public final void run() {
        AppConfig.allowNetworkOnMainThread();
    }
}
