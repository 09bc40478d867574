package com.torreza.geofence;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.position.PositionMarker;

/**
 * Runs the command a POI names when its geofence is entered or left: the enter command (category)
 * with its text (provider2), or the exit command (comment) with its text (label). The command goes
 * to RemoteService like any remote action; "Nothing" or none runs nothing.
 */
public class GeofenceTransitionsIntentService extends IntentService {

	public GeofenceTransitionsIntentService() {
		super("GeofenceTransitionsIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		GeofencingEvent event = GeofencingEvent.fromIntent(intent);
		int transition = event.getGeofenceTransition();
		if (AppConfig.gpsService == null || (transition != Geofence.GEOFENCE_TRANSITION_ENTER
				&& transition != Geofence.GEOFENCE_TRANSITION_EXIT)) {
			return;
		}
		boolean enter = transition == Geofence.GEOFENCE_TRANSITION_ENTER;
		for (Geofence fence : event.getTriggeringGeofences()) {
			PositionMarker poi = AppConfig.gpsService.findPoi(fence.getRequestId());
			if (poi == null) {
				continue;
			}
			String command = enter ? poi.category : poi.comment;
			String text = enter ? poi.provider2 : poi.label;
			if (command == null || command.equals("") || command.equalsIgnoreCase("Nothing")) {
				continue;
			}
			Intent service = new Intent();
			service.setClassName("com.torreza.race.logger", "com.torreza.race.logger.RemoteService");
			service.setAction(text == null || text.equals("") ? command : command + " " + text);
			service.putExtra("origin", "Geofence");
			service.putExtra("sender", poi.name);
			AppConfig.startServiceSafely(this, service);
		}
	}
}
