package com.torreza.race.logger;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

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
}
