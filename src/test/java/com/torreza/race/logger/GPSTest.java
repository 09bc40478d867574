package com.torreza.race.logger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class GPSTest {

	private static String screen(GPS gps) {
		StringBuilder texts = new StringBuilder();
		AppHost.collect(gps.getWindow().getDecorView(), texts);
		return texts.toString();
	}

	@Test
	public void showsStatusStartsALogAndShowsTheFix() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefs_welcome_shown", true).commit();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GPSService service = AppHost.startService();
		GPS gps = Robolectric.buildActivity(GPS.class).setup().get();
		AppHost.idle(2);
		assertTrue(screen(gps), screen(gps).contains("Log status"));

		gps.onOptionsItemSelected(new RoboMenuItem(R.string.StartLog));
		Dialog start = AppHost.topDialog();
		assertTrue(start.isShowing());
		AppHost.find(start.getWindow().getDecorView(), "Start log", gps).performClick();
		AppHost.idle(1);
		assertTrue(service.logging);

		AppHost.fix(gps, 48.1234, 11.5678, Double.NaN, 3);
		AppHost.idle(2);
		assertTrue(screen(gps), screen(gps).contains("48.1234") || screen(gps).contains("48°"));
	}
}
