package com.torreza.race.logger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		GPS gps = AppHost.startApp();
		GPSService service = gps.gpsService;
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

	@Test
	public void pauseLeavesItsFixesOutAndTheStopDialogsNameTemplateNamesTheFiles() throws Exception {
		GPS gps = AppHost.startApp();
		GPSService service = gps.gpsService;
		android.preference.PreferenceManager.getDefaultSharedPreferences(gps).edit().putBoolean("prefs_use_kalman", false).commit();
		gps.handleMenuItem(R.string.StartLog);
		AppHost.find(AppHost.topDialog().getWindow().getDecorView(), "Start log", gps).performClick();
		for (int i = 1; i <= 3; i++) {
			AppHost.fix(gps, 48.0 + i / 10.0, 11.5, Double.NaN, 3);
			AppHost.idle(2);
			if (i < 3) gps.handleMenuItem(R.string.PauseLog); // the More menu's Pause log, then Resume log
		}
		String base = service.logFilePath;
		gps.handleMenuItem(R.string.StartLog);
		AppHost.idle(2);
		Dialog stop = AppHost.topDialog();
		((EditText) AppHost.find(stop.getWindow().getDecorView(), "Log", gps)).setText("#FN#Run_#yyyy#");
		AppHost.find(stop.getWindow().getDecorView(), "Stop log", gps).performClick();

		String date = new File(base).getName().substring(0, 18); // yyyy-MM-dd_HHmmss_
		File gpx = new File(new File(base).getParent(), date + "Run_" + new SimpleDateFormat("yyyy").format(new Date()) + ".gpx");
		String text = new String(Files.readAllBytes(gpx.toPath()));
		assertTrue(text, text.contains("lat=\"48.1") && text.contains("lat=\"48.3"));
		assertFalse(text, text.contains("lat=\"48.2"));
	}
}
