package com.torreza.race.passive;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;

import com.torreza.DebugLog;
import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.GPSService;
import com.torreza.race.logger.Prefs;

/**
 * "AutoLog in passive": while the setting is on, fixes that other apps obtain reach this receiver
 * through the passive provider, and each one starts the logging service, which then logs.
 */
public class PassiveReceiverManager extends BroadcastReceiver {

	static final String TAG = "PassiveReceiver";

	/**
	 * Registers this receiver for passive-provider updates when the setting is on, else removes
	 * the registration.
	 */
	public static void syncPassiveProvider(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Location updates fill in the intent, so it must stay mutable.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT
				| (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(context, PassiveReceiverManager.class), flags);
		try {
			if (Prefs.prefs_AutoLogInPassive) {
				locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, pendingIntent);
			} else {
				locationManager.removeUpdates(pendingIntent);
			}
		} catch (Exception e) {
			// No location permission (yet): nothing is registered.
			DebugLog.logErrorWithTrace(TAG, "syncPassiveProvider", e);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Prefs.prefs_AutoLogInPassive && intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
			AppConfig.startServiceSafely(context, new Intent(context, GPSService.class));
		}
	}
}
