package com.torreza.race.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import gcmserver.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

	/** Play services reports a new token; the registration it starts runs to its end. */
	private static AtomicBoolean refreshToken(RegistrationServer server) throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		AtomicBoolean completed = new AtomicBoolean();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				completed.set(true);
			}
		}, new IntentFilter("registrationComplete"));
		Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
		for (int i = 0; i < 40 && (!completed.get() || server.devices.isEmpty()); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		ShadowLooper.idleMainLooper();
		return completed;
	}

	@Test
	public void withGcmOffTheDeviceIsRegisteredWithoutAToken() throws Exception {
		RegistrationServer server = new RegistrationServer();
		RegisterUserTask.serverUrl = server.url();
		try {
			assertTrue(refreshToken(server).get());
			Map<String, String> registered = server.devices.get(AppConfig.deviceId);
			assertTrue(String.valueOf(server.devices), registered != null);
			assertEquals("just register", registered.get("regId"));
			assertEquals("none", registered.get("rcfg_user"));
			assertEquals(RuntimeEnvironment.getApplication().getPackageName(), registered.get("pkg"));
		} finally {
			RegisterUserTask.serverUrl = "https://register.example/gcm/";
			server.stop();
		}
	}

	@Test
	public void aRefusedTokenIsNotRegisteredAndMarkedUnsent() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefs_gcm", true).commit();
		Prefs.loadPreferences();
		RegistrationServer server = new RegistrationServer();
		RegisterUserTask.serverUrl = server.url();
		try {
			assertTrue(refreshToken(server).get());
			assertTrue(server.devices.isEmpty());
			assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", true));
		} finally {
			RegisterUserTask.serverUrl = "https://register.example/gcm/";
			server.stop();
		}
	}
}
