// Stand-in for Google Play Services' Geofence: a circle whose entry or exit is reported.
package com.google.android.gms.location;

import android.os.SystemClock;

public final class Geofence {
	public static final int GEOFENCE_TRANSITION_ENTER = 1;
	public static final int GEOFENCE_TRANSITION_EXIT = 2;
	public static final long NEVER_EXPIRE = -1L;

	final String requestId;
	final double latitude;
	final double longitude;
	final float radius;
	final long expiresAt;
	final int transitionTypes;

	Geofence(Builder b) {
		requestId = b.requestId;
		latitude = b.latitude;
		longitude = b.longitude;
		radius = b.radius;
		expiresAt = b.duration < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + b.duration;
		transitionTypes = b.transitionTypes;
	}

	public String getRequestId() {
		return requestId;
	}

	public static final class Builder {
		String requestId;
		double latitude;
		double longitude;
		float radius;
		long duration = NEVER_EXPIRE;
		int transitionTypes;

		public Builder setRequestId(String requestId) {
			this.requestId = requestId;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			return this;
		}

		public Builder setExpirationDuration(long millis) {
			this.duration = millis;
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			this.transitionTypes = transitionTypes;
			return this;
		}

		public Geofence build() {
			return new Geofence(this);
		}
	}
}
