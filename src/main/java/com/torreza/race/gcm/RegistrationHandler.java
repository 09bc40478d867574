package com.torreza.race.gcm;

import android.os.Handler;
import android.os.Message;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

final class RegistrationHandler extends Handler {

	final RegistrationIntentService service;
	
	RegistrationHandler(RegistrationIntentService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		// 102 starts the web server registration; 103 and 104 are its success and failure results,
		// shown only as debug-mode toasts.
		switch (msg.what) {
		case 102:
			new RegisterUserTask(service).execute();
			break;
		case 103:
			DebugLog.showToast(service.getApplicationContext(), "RegIntentService", "registered with web server", ToastMode.debug);
			break;
		case 104:
			DebugLog.showToast(service.getApplicationContext(), "RegIntentService", "registration with web server failed", ToastMode.debug);
			break;

		default:
			break;
		}
	}
}
