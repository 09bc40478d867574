package com.torreza.race.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.LocationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.torreza.race.logger.position.GeoPosition;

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
	public void anNmeaLogHoldsTheSentencesMadeFromTheGpsChipsSatellites() throws Exception {
		GPSService service = AppHost.startService();
		AppHost.Chip.sky(service, "5,42,45,90,true|17,20,60,30,false");
		service.startLogging("nmea", "Tracks", "default", false, false, true, false, null);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		String base = service.logFilePath;
		service.stopLogging();
		String nmea = read(base + ".txt");
		assertTrue(nmea, nmea.contains("$GPGSA,A,1,05,,") && nmea.contains("$GPGSV,1,1,02,05,45,090,42,17,60,030,20"));
	}

	@Test
	public void trackWrittenAsCsvRunsUpItsSecondsAndDistance() throws Exception {
		GPSService service = AppHost.startService();
		List<GeoPosition> track = new ArrayList<GeoPosition>();
		for (int i = 0; i < 3; i++) track.add(new GeoPosition(48.1 + i * 0.001, 11.5, new java.util.Date(1700000000000L + i * 5000)));
		File file = new File(service.getCacheDir(), "converted.csv");
		service.writeCsv(track, new ArrayList<GeoPosition>(), file.getPath()); // as Convert and the CSV mail do
		List<String> rows = Files.readAllLines(file.toPath());
		List<String> head = Arrays.asList(rows.get(0).split(","));
		for (int i = 0; i < 3; i++) {
			String[] row = rows.get(i + 1).split(",");
			assertEquals(String.valueOf(i * 5), row[head.indexOf("Secs")]);
			assertEquals(i * 111.2, Double.parseDouble(row[head.indexOf("AccDst")]), 0.2);
		}
	}

	@Test
	public void firstLogLandsInTheStorageFolderWithTheCitiesOfItsEndsInTheSummary() throws Exception {
		GPSService service = AppHost.startService();
		LocationManager lm = (LocationManager) service.getSystemService(LocationManager.class);
		android.preference.PreferenceManager.getDefaultSharedPreferences(service).edit().putBoolean("prefs_use_kalman", false).commit();
		service.startLogging("trip"); // the default folder
		feed(lm, 51.5, -0.12, 3);
		feed(lm, 48.85, 2.35, 3);
		String base = service.logFilePath;
		service.stopLogging();
		assertEquals(Prefs.getStorageDir(), new File(base).getParentFile());
		String kml = read(base + ".kml");
		assertTrue(kml, kml.contains("<!-- FromCity: London ToCity: Paris -->"));
	}

	@Test
	public void userTimeOffsetMovesTheLoggedTimesOnceAndNotTheClock() throws Exception {
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("prefs_time_offset_in_ms", 3600000).putBoolean("prefs_gpx_ms", true).commit();
		GPSService service = AppHost.startService();
		assertTrue(Math.abs(service.currentDate().getTime() - System.currentTimeMillis()) < 1000); // the licence check's clock
		service.startLogging("offset", "Tracks", "default", false, true, false, false, null);
		feed((LocationManager) service.getSystemService(LocationManager.class), 48.1, 11.5, 3);
		long logged = System.currentTimeMillis();
		String base = service.logFilePath;
		service.stopLogging();
		String gpx = read(base + ".gpx");
		String time = gpx.substring(gpx.indexOf("<time>") + 6, gpx.indexOf("</time>"));
		assertTrue(time, Math.abs(service.timeFormatWithMs.parse(time).getTime() - logged - 3600000) < 5000);
	}

	@Test
	public void activityJudgedByPlayServicesReachesTheStatusPage() throws Exception {
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("prefs_activity_recognition", 1).commit();
		GPS gps = AppHost.startApp();
		LocationManager lm = (LocationManager) gps.getSystemService(LocationManager.class);
		feed(lm, 48.1, 11.5, 3);
		feed(lm, 48.2, 11.5, 3); // 11 km in 2 s
		AppHost.idle(2);
		assertEquals(Integer.valueOf(1), gps.gpsService.activityCounts.get("in_vehicle"));
		assertTrue(gps.gpsService.activityStatus, gps.gpsService.activityStatus.startsWith("Activity: in_vehicle, 100, 1"));
	}

	@Test
	public void pointSavedAsTrackPoiWhileLoggingIsKeptOnceAndReadsBackWithItsName() throws Exception {
		GPSService service = AppHost.startService();
		service.startLogging("poi", "Tracks", "default", false, true, false, false, null);
		android.location.Location loc = new android.location.Location("gps");
		loc.setLatitude(48.1);
		loc.setLongitude(11.5);
		service.savePoint(loc, 2, "Bar & Grill", true);
		assertEquals(1, service.trackPois.size());
		List<GeoPosition> read = new ArrayList<GeoPosition>();
		service.loadPois(service.logPoiPath, read, null, null, null, null);
		assertEquals("Bar & Grill", read.get(0).name);
	}

	@Test
	public void statsOfAReadTrackGiveItsMaxSpeedInKmh() throws Exception {
		GPSService service = AppHost.startService();
		File gpx = new File(Prefs.getStorageDir(), "fast.gpx");
		Files.write(gpx.toPath(), ("<?xml version=\"1.0\"?>\n<gpx version=\"1.1\"><trk><trkseg>\n"
				+ "<trkpt lat=\"48.100000\" lon=\"11.500000\"><time>2024-05-01T10:00:00Z</time></trkpt>\n"
				+ "<trkpt lat=\"48.101000\" lon=\"11.500000\"><time>2024-05-01T10:00:10Z</time></trkpt>\n</trkseg></trk></gpx>\n").getBytes());
		service.readTrack(gpx.getPath());
		double kmh = service.computeStats().getMaxSpeedKmh(); // 111 m in 10 s
		assertTrue(kmh > 30);
		assertEquals(kmh, service.getMaxSpeed(), 0.01);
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

	@Test
	public void searchFindsACityByNameFarFromTheFixAndBeforeAnyFix() throws Exception {
		GPSService service = AppHost.startService();
		assertEquals("Zurich", service.searchLocations("Zurich", 48.2, 16.37).get(0).title);
		assertEquals(47.36667, service.searchLocations("zurich", 0, 0).get(0).latitude, 1e-6);
		assertTrue(service.searchLocations("Qwxyz", 48.2, 16.37).isEmpty());
	}

	@Test
	public void aStepReadingShowsInTheServiceStatusAndInTheCsvsSteps() throws Exception {
		GPS gps = AppHost.startApp();
		GPSService service = gps.gpsService;
		Prefs.prefs_step_log = true;
		service.startLogging("steps", "Tracks", "default", false, false, false, true, null);
		AppHost.reading(gps, android.hardware.Sensor.TYPE_STEP_COUNTER, 1200);
		AppHost.fix(gps, 48.1, 11.5, Double.NaN, 3);
		AppHost.idle(2);
		assertTrue(gps.serviceStatusRow.get("line2"), gps.serviceStatusRow.get("line2").endsWith("Steps: 1200"));
		String base = service.logFilePath;
		service.stopLogging();
		List<String> rows = Files.readAllLines(new File(base + ".csv").toPath());
		assertTrue(rows.get(0), rows.get(0).endsWith(",Steps"));
		assertTrue(rows.get(1), rows.get(1).endsWith(",1200"));
	}
}
