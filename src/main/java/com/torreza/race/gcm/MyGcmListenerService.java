package com.torreza.race.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.torreza.ConfigLists;
import com.torreza.DebugLog;
import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.GPS;
import com.torreza.race.logger.Prefs;
import com.torreza.race.logger.R;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.List;

public class MyGcmListenerService extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {
		String message = data.getString("message");
		DebugLog.logDebug(TAG, "From: " + from);
		DebugLog.logDebug(TAG, "Message: " + message);
		
		// Preferences are reloaded on every message, so turning GCM off takes effect before
		// anything is shown or run.
		Prefs.loadPreferences();
		
		if (!Prefs.prefs_gcm) {
			return;
		}
		
		/**
		 * Show a notification if wanted or when debug is enabled.
		 */
		if (Prefs.prefs_gcm_notify || DebugLog.isDebugEnabled()) {
			NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, GPS.class), 0);
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.icon).setContentTitle("UGL Beta GCM message")
			.setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message);
			notificationBuilder.setContentIntent(contentIntent);
			Notification notification = notificationBuilder.build();
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.ledARGB = 0xff00ffff;
			notification.ledOnMS = 500;
			notification.ledOffMS = 500;
			// The notification id is always 0, so each new message replaces the previous
			// notification instead of adding another.
			mNM.notify(0, notification);
		}
		
		if (from.startsWith("/topics/")) {
			// message received from some topic.
		}

		if (message.startsWith("action:")) {
			// do what it says
			String action = message.substring(7);
			Context context = getApplicationContext();
			List<String> list = ConfigLists.commands;
			String[] array = ConfigLists.commandArray;
			Intent service = new Intent();
			service.setClassName("com.torreza.race.logger", "com.torreza.race.logger.RemoteService");
			boolean valid_cmd = false;

			for (String strRef : list)
			{
				// This is a prefix match: an action passes if it begins with any entry in
				// commands, even with more text after it.
				if (action.startsWith(strRef))
				{
					valid_cmd = true;
				}
			}
			
			if (valid_cmd) {
				service.setAction(action);
				try {
					// Start failures are shown as a toast and logged instead of leaving the
					// message callback.
					AppConfig.startServiceSafely(context, service);
				} catch (Exception e) {
					DebugLog.showToast(context, TAG, "Start Exception GCM");
					DebugLog.logErrorWithTrace(TAG, "Start Exception GCM", e);
				}
			} else {
				DebugLog.showToast(context, TAG, "Unknown action: " + action);
			}
			
		}
	}

	public MyGcmListenerService() {
		super();
	}

	static final String TAG = "MyGcmListenerService";
}
