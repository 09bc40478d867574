package com.torreza.race.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.torreza.DebugLog;
import com.torreza.race.logger.Prefs;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

	Handler handler = new RegistrationHandler(this);

	private static final String TAG = "RegIntentService";

	/**
	 * Static and overwritten below with the remote config user, so the replaced topic stays for
	 * later runs in the same process.
	 */
	private static String[] TOPICS = { "ugl" };

	String token;

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			if (Prefs.prefs_gcm) {
				// here we send the sender id of the project
				InstanceID instanceID = InstanceID.getInstance(this);
				token = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
				Log.i(TAG, "GCM Registration Token: " + token);
	
				// The token is stored before subscribing, so registration with the web server
				// starts even if topic subscription throws.
				storeToken(token);
	
				// subscribe to the topic of the remote config user
				if (Prefs.prefs_rcfg_user != null && !Prefs.prefs_rcfg_user.equalsIgnoreCase("")) {
					TOPICS[0] = Prefs.prefs_rcfg_user;
					subscribeToTopics(token);
				}
	
				// remember whether the token has been handled
				sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
			} else {
				// With GCM off, no token is fetched, but the web server registration still runs
				// with the placeholder token "just register".
				storeToken("just register");
			}
		} catch (Exception e) {
			DebugLog.logErrorWithTrace(TAG, "Failed to complete token refresh", e);
			// Any failure marks the token as not sent; the completion broadcast below is sent in
			// both cases.
			sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
		}
		// Notify that registration has completed.
		Intent registrationComplete = new Intent("registrationComplete");
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}

	/**
	 * Stores the token and triggers the registration with the web server.
	 * 
	 * @param token
	 *            The new token.
	 */
	private void storeToken(String token) {
		// RegisterUserTask reads this field as regId; message 102 makes the handler start that
		// task.
		this.token = token;
		handler.sendEmptyMessage(102);
	}

	/**
	 * Subscribe to the GCM topics in TOPICS.
	 * 
	 * @param token
	 *            GCM token
	 * @throws IOException
	 *             if unable to reach the GCM PubSub service
	 */
	private void subscribeToTopics(String token) throws IOException {
		GcmPubSub pubSub = GcmPubSub.getInstance(this);
		for (String topic : TOPICS) {
			pubSub.subscribe(token, "/topics/" + topic, null);
		}
	}

}
