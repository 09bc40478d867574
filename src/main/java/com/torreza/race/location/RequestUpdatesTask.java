/*
 * Records a new update request on the manager's handler thread by storing priority, interval,
 * displacement and listener in shared fields. It then calls onConnected(null), which posts a
 * LocationUpdateTask that registers the request if the client is connected, or leaves it for the
 * next real connect.
 */
package com.torreza.race.location;

import com.google.android.gms.location.LocationListener;

final class RequestUpdatesTask implements Runnable {

	final GoogleApiLocationManager apiLocationManager;
	final int priority;
	final long interval;
	final float minDisplacement;
	final LocationListener listener;

	RequestUpdatesTask(GoogleApiLocationManager gam, int priority, long interval, float minDisplacement,
					   LocationListener listener) {
		this.apiLocationManager = gam;
		this.priority = priority;
		this.interval = interval;
		this.minDisplacement = minDisplacement;
		this.listener = listener;
	}

	@Override
	public final void run() {
		this.apiLocationManager.priority = this.priority;
		this.apiLocationManager.interval = this.interval;
		this.apiLocationManager.minDisplacement = this.minDisplacement;
		this.apiLocationManager.updateListener = this.listener;
		this.apiLocationManager.connectionCallbacks.onConnected(null);
	}

}
