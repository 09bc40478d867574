package com.torreza.race.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.LocationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GPSServiceTest {

	private static void feed(LocationManager lm, double lat, double lon, float accuracy) {
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		AppHost.fix(RuntimeEnvironment.getApplication(), lat, lon, 100, accuracy);
		ShadowLooper.idleMainLooper();
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void logsEveryAcceptedFixToKmlGpxAndCsv() throws Exception {
		GPSService service = AppHost.startService();
		LocationManager lm = (LocationManager) service.getSystemService(LocationManager.class);
		// The default category logs a fix every 5 m with no accuracy filter; without the Kalman
		// filter the fixes are written as they came.
		android.preference.PreferenceManager.getDefaultSharedPreferences(service).edit().putBoolean("prefs_use_kalman", false).commit();
		service.startLogging("test", "Tracks", "default", true, true, false, true, null);
		for (int i = 0; i < 3; i++) feed(lm, 48.1 + i * 0.001, 11.5, 3);
		String base = service.logFilePath;
		service.stopLogging();

		String kml = read(base + ".kml"), gpx = read(base + ".gpx");
		List<String> csv = Files.readAllLines(new File(base + ".csv").toPath());
		for (int i = 0; i < 3; i++) {
			String lat = String.format("48.10%d", i);
			assertTrue(kml, kml.contains("11.50000000," + lat));
			assertTrue(gpx, gpx.contains("lat=\"" + lat));
			assertTrue(csv.get(i + 1), csv.get(i + 1).startsWith(lat));
		}
		assertEquals(4, csv.size());
		assertTrue(csv.get(0).startsWith("Lat,Lng,Alt,Acc,Time"));
	}

	@Test
	public void fixOutsideTheAccuracyFilterIsNotWritten() throws Exception {
		GPSService service = AppHost.startService();
		LocationManager lm = (LocationManager) service.getSystemService(LocationManager.class);
		android.preference.PreferenceManager.getDefaultSharedPreferences(service).edit().putString("prefs_min_accuracy", "20").commit();
		service.startLogging("filtered", "Tracks", "default", false, true, false, false, null);
		feed(lm, 48.1, 11.5, 5);
		feed(lm, 48.2, 11.6, 50);
		String base = service.logFilePath;
		service.stopLogging();

		String gpx = read(base + ".gpx");
		assertTrue(gpx.contains("lat=\"48.1"));
		assertFalse(gpx.contains("lat=\"48.2"));
		assertFalse(new File(base + ".kml").exists());
	}
}
