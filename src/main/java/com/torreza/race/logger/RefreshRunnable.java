/*
 * Rebuilds the map by resetting the host and then reloading its track with false. Any exception is
 * logged with its stack trace instead of being thrown.
 */
package com.torreza.race.logger;

import com.torreza.DebugLog;

final class RefreshRunnable implements Runnable {
	final MapController2 host;

	RefreshRunnable(MapController2 host) {
		this.host = host;
	}

	@Override
	public final void run() {
		try {
			host.reset();
			host.loadTrack(false);
		} catch (Exception e) {
			DebugLog.logErrorWithTrace(host.logTag,
					"runnable_refresh exception", e);
		}
	}
}
