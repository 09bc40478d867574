package com.torreza.race.gcm;

import android.content.Intent;

import com.torreza.race.logger.AppConfig;
import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

	/**
	 * Called if InstanceID token is updated.
	 */
	@Override
	public void onTokenRefresh() {
		// Fetch updated Instance ID token and notify our app's server
		// that it should send GCMs to this updated token.
		Intent intent = new Intent(this, RegistrationIntentService.class);
		// Registration itself runs in RegistrationIntentService; this callback only starts it,
		// through the app's start helper.
		AppConfig.startServiceSafely(this, intent);
	}
	
	public MyInstanceIDListenerService() {
		super();
	}
}
