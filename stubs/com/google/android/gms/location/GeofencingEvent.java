// Stand-in for Google Play Services' GeofencingEvent: reads a transition sent by the GeofencingApi
// stand-in back from the intent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
	static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
	static final String EXTRA_IDS = "com.google.android.gms.location.EXTRA_IDS";

	private final Intent intent;

	private GeofencingEvent(Intent intent) {
		this.intent = intent;
	}

	public static GeofencingEvent fromIntent(Intent intent) {
		return new GeofencingEvent(intent);
	}

	/** -1 when the intent holds no transition. */
	public int getGeofenceTransition() {
		return intent.getIntExtra(EXTRA_TRANSITION, -1);
	}

	public List<Geofence> getTriggeringGeofences() {
		List<Geofence> list = new ArrayList<>();
		ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
		if (ids != null) {
			for (String id : ids) {
				list.add(new Geofence.Builder().setRequestId(id).build());
			}
		}
		return list;
	}
}
