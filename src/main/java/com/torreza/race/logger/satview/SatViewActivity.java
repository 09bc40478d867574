/*
 * Hosts SatViewView, fed by the orientation sensor and GPS status, together with SatSignalView.
 * Depending on Prefs.prefs_alt_service_bind, it starts and binds GPSService either once for the
 * activity's lifetime or on every resume, and unbinds at the matching destroy or pause. onResume
 * and onPause add and remove the sensor and GPS status listeners, the pulse animation and the
 * foreground counter as pairs.
 */
package com.torreza.race.logger.satview;

import com.torreza.DebugLog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.torreza.easytracking.TrackedActivity;
import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.GPS;
import com.torreza.race.logger.GPSService;
import com.torreza.race.logger.Prefs;
import com.torreza.race.logger.R;

public class SatViewActivity extends TrackedActivity {
	String tag = "SatView";
	SatViewView satView;
	SatSignalView signalView;
	GPSService gpsService;
	boolean serviceBound;
	private SensorManager sensorManager;
	private LocationManager locationManager;
	private Intent serviceIntent;
	private ServiceConnection serviceConnection = new SatViewServiceConnection(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Prefs.applyLocale();
		// When applyTheme returns false the title bar is removed; requestWindowFeature has to run
		// before setContentView below.
		if (!AppConfig.applyTheme(this)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.satview);

		satView = (SatViewView) findViewById(R.id.satview);
		signalView = (SatSignalView) findViewById(R.id.satsignal);
		satView.setOnClickListener(new SatViewToggleListener(this));

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Intent intent = getIntent();
		// Missing extras default to 0, so the target becomes 0,0. Each float is scaled by
		// GeoConstants.microScale and truncated toward zero by the int cast.
		int targetLatitude = (int) (intent.getFloatExtra("latitude", 0f) * GeoConstants.microScale);
		int targetLongitude = (int) (intent.getFloatExtra("longitude", 0f) * GeoConstants.microScale);
		satView.setTarget(targetLatitude, targetLongitude);

		// In the default mode the service is started and bound once here and stays bound until
		// onDestroy. The alternative mode binds in onResume and unbinds in onPause instead.
		if (!Prefs.prefs_alt_service_bind) {
			serviceIntent = new Intent(this, GPSService.class);
			AppConfig.startServiceSafely(this, serviceIntent);

			bindGpsService();
		}

		AppConfig.setOrientation(this, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Prefs.prefs_alt_service_bind) {
			serviceIntent = new Intent(this, GPSService.class);
			AppConfig.startServiceSafely(this, serviceIntent);

			bindGpsService();
		}
		// Each registration here is undone in onPause.
		sensorManager.registerListener(satView,
				SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_GAME);
		satView.startPulse();

		try {
		locationManager.addGpsStatusListener(satView);
		locationManager.addGpsStatusListener(signalView);
		} catch (UnsupportedOperationException e) {
			// Android 12 and later refuse the GpsStatus listeners to apps that target above 30: external satellites still show.
			DebugLog.logErrorWithTrace(tag, "onResume status", e);
		}

		AppConfig.setOrientation(this, 1);
		AppConfig.increaseForegroundCounter();

		// The service hears about the resume only if a reference is already held; right after
		// bindService the connection may not have arrived yet.
		if (gpsService != null) {
			gpsService.onClientResume();
		}
	}

	@Override
	protected void onPause() {
		AppConfig.setUnspecifiedOrientation(this);
		sensorManager.unregisterListener(satView);
		try {
		this.locationManager.removeGpsStatusListener(satView);
		locationManager.removeGpsStatusListener(signalView);
		} catch (UnsupportedOperationException e) {
			// as in onResume: never added on Android 12 and later to an app that targets above 30
		}
		AppConfig.decreaseForegroundCounter();

		if (gpsService != null) {
			gpsService.onClientPause();
		}

		// In the alternative mode the reference is dropped before unbinding, so later resume and
		// pause calls skip the service until it is reconnected. serviceBound is cleared so
		// onDestroy does not unbind a second time.
		if (Prefs.prefs_alt_service_bind) {
			if (serviceBound) {

				if (Prefs.prefs_alt_service_bind) {
					gpsService = null;
				}
				GPSService.onUnbind(tag);
				unbindService(serviceConnection);
				serviceBound = false;
			}
		}
		satView.stopPulse();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Covers the default mode, where the binding lasts the whole activity; in the alternative
		// mode onPause has already cleared serviceBound.
		if (serviceBound) {
			GPSService.onUnbind(tag);
			unbindService(serviceConnection);
			serviceBound = false;
		}
		super.onDestroy();
	}

	private void bindGpsService() {
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		// Marked bound as soon as bindService is called, without checking its result or waiting
		// for the connection callback.
		serviceBound = true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (!AppConfig.isActionBarSupported()) {
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item == null) {
			// A null item maps to -1, which reaches the default case and returns false.
			return handleOptionItem(-1);
		} else {
			return handleOptionItem(item.getItemId());
		}
	}

	private boolean handleOptionItem(int id) {
		boolean v = false;
		switch (id) {
		case android.R.id.home:
			// Home (Up) button in the action bar: return to the main screen
			Intent parentActivityIntent = new Intent(this, GPS.class);
			parentActivityIntent
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(parentActivityIntent);
			v = true;
			break;

		default:
			v = false;
			break;
		}
		return v;

	}
}
