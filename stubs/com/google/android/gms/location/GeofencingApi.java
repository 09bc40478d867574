// Stand-in for Google Play Services' GeofencingApi. Geofences added with one PendingIntent are
// checked against every fix the framework's LocationManager hands out (passive provider); each
// entry or exit sends that PendingIntent with the extras GeofencingEvent reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class GeofencingApi {
	private final Map<PendingIntent, Monitor> monitors = new HashMap<>();

	GeofencingApi() {
	}

	public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
		Monitor monitor = monitors.get(intent);
		if (monitor == null) {
			monitor = new Monitor(client.getContext(), intent);
			monitors.put(intent, monitor);
			monitor.manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, monitor, Looper.getMainLooper());
		}
		for (Geofence g : request.geofences) {
			monitor.fences.put(g, null);
			monitor.initialTrigger.put(g, request.initialTrigger);
		}
		return new PendingResult<>(new Status(0, "geofences added"));
	}

	public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent intent) {
		Monitor monitor = monitors.remove(intent);
		if (monitor != null) {
			monitor.manager.removeUpdates(monitor);
		}
		return new PendingResult<>(new Status(0, "geofences removed"));
	}

	private static final class Monitor implements android.location.LocationListener {
		final Context context;
		final PendingIntent intent;
		final LocationManager manager;
		// null until the first fix tells on which side of the fence the device is
		final Map<Geofence, Boolean> fences = new HashMap<>();
		final Map<Geofence, Integer> initialTrigger = new HashMap<>();

		Monitor(Context context, PendingIntent intent) {
			this.context = context;
			this.intent = intent;
			this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		@Override
		public void onLocationChanged(Location location) {
			ArrayList<String> entered = new ArrayList<>();
			ArrayList<String> exited = new ArrayList<>();
			float[] distance = new float[1];
			for (Map.Entry<Geofence, Boolean> e : fences.entrySet()) {
				Geofence g = e.getKey();
				if (SystemClock.elapsedRealtime() > g.expiresAt) {
					continue;
				}
				Location.distanceBetween(location.getLatitude(), location.getLongitude(), g.latitude, g.longitude, distance);
				boolean inside = distance[0] <= g.radius;
				int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
				boolean report = e.getValue() == null ? (initialTrigger.get(g) & transition) != 0 : e.getValue() != inside;
				e.setValue(inside);
				if (report && (g.transitionTypes & transition) != 0) {
					(inside ? entered : exited).add(g.requestId);
				}
			}
			send(Geofence.GEOFENCE_TRANSITION_ENTER, entered);
			send(Geofence.GEOFENCE_TRANSITION_EXIT, exited);
		}

		private void send(int transition, ArrayList<String> ids) {
			if (ids.isEmpty()) {
				return;
			}
			Intent fillIn = new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
					.putStringArrayListExtra(GeofencingEvent.EXTRA_IDS, ids);
			try {
				intent.send(context, 0, fillIn);
			} catch (PendingIntent.CanceledException ex) {
				manager.removeUpdates(this);
			}
		}
	}
}
