package com.torreza.race.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothReceiveThreadTest {
	static final String GPS = "00:11:22:33:44:55", PC = "66:77:88:99:AA:BB";

	/** A paired Bluetooth GPS chosen in the settings, Bluetooth on; the settings named are ticked too. */
	static void pairGps(String... ticked) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppHost.pair(app, "BT GPS", GPS);
		android.content.SharedPreferences.Editor prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit();
		for (String key : ticked) prefs.putBoolean(key, true);
		prefs.putBoolean("prefs_bt_support", true).putString("prefs_bt_address_server", GPS).putBoolean("prefs_use_kalman", false).putBoolean("prefs_welcome_shown", true).commit();
	}

	/** Waits for the service to connect the GPS; returns what the GPS sends into. */
	static OutputStream link(GPSService service) throws Exception {
		for (int i = 0; i < 100 && service.btReceiveSocket == null; i++) {
			AppHost.idle(1); // the periodic check connects the receiver
			Thread.sleep(20);
		}
		OutputStream gps = shadowOf(service.btReceiveSocket).getInputStreamFeeder();
		send(gps, "GPTXT,01,01,02,ANTSTATUS=OK"); // the first line only tells that the link stands
		return gps;
	}

	static void send(OutputStream gps, String body) throws Exception {
		gps.write((GPSService.buildNmea(body) + "\r\n").getBytes());
		gps.flush();
		for (int j = 0; j < 10; j++) {
			Thread.sleep(20);
			AppHost.idle(1);
		}
	}

	@Test
	public void nmeaFromTheBluetoothGpsBecomesLoggedFixes() throws Exception {
		pairGps();
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("prefs_gps_provider", "0").commit(); // the GPS alone
		GPSService service = AppHost.startService();
		service.startLogging("bt", "Tracks", "default", false, true, false, false, null);
		OutputStream gps = link(service);
		send(gps, "GPGSA,A,3,04,05,09,12,24,25,29,31,,,,,1.8,0.9,1.5");
		for (int i = 0; i < 3; i++) {
			String lat = "480" + (6 + i) + ".000";
			send(gps, "GPGGA,1200" + i + "0.00," + lat + ",N,01130.000,E,1,08,0.9,545.4,M,46.9,M,,");
			send(gps, "GPRMC,1200" + i + "0.00,A," + lat + ",N,01130.000,E,0.0,0.0,161226,,,A");
		}
		// a sentence garbled on the way fails its checksum and is dropped
		String garbled = GPSService.buildNmea("GPRMC,120100.00,A,4906.000,N,01130.000,E,0.0,0.0,161226,,,A").replace("4906", "4907");
		gps.write((garbled + "\r\n").getBytes());
		send(gps, "GPGGA,120110.00,4809.000,N,01130.000,E,1,08,0.9,545.4,M,46.9,M,,");
		String base = service.logFilePath;
		service.stopLogging();
		String gpx = logged(base, ".gpx");
		assertTrue(gpx, gpx.contains("lat=\"48.133"));
		assertTrue(gpx, gpx.contains("lat=\"48.15"));
		assertFalse(gpx, gpx.contains("lat=\"49."));
		assertFalse(gpx, gpx.contains("<time>1970")); // the GPS time before an internal fix: the phone's
		assertEquals("8", service.activeSats); // the satellites row: the GPS's in use
	}

	@Test
	public void aGgaWithoutFixQualityIsPassedOver() throws Exception {
		pairGps();
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("prefs_gps_provider", "0").commit();
		GPSService service = AppHost.startService();
		service.startLogging("nofix", "Tracks", "default", false, true, false, false, null);
		OutputStream gps = link(service);
		send(gps, "GPGGA,120000.00,,,,,,,,,,,,,"); // a receiver without a fix
		send(gps, "GPGGA,120010.00,4806.000,N,01130.000,E,1,08,0.9,545.4,M,46.9,M,,");
		String base = service.logFilePath;
		service.stopLogging();
		assertTrue(logged(base, ".gpx").contains("lat=\"48.1"));
	}

	@org.junit.After
	public void forgetTheFixes() { // their GPS time runs on the looper's clock, ahead of the next test's fixes
		AppConfig.lastGpsLocation = AppConfig.lastKnownLocation = AppConfig.currentLocation = null;
	}

	static String logged(String base, String ext) throws Exception {
		return new String(Files.readAllBytes(new File(base + ext).toPath()));
	}

	@Test
	public void inDualModeTheBluetoothFixesGoToTheBtFileAndTheInternalOnesToTheMainOne() throws Exception {
		pairGps("prefs_bt_dual");
		GPSService service = AppHost.startService();
		service.startLogging("dual", "Tracks", "default", false, true, false, false, null);
		OutputStream gps = link(service);
		for (int i = 0; i < 3; i++) {
			send(gps, "GPGGA,1200" + i + "0.00,480" + (6 + i) + ".000,N,01130.000,E,1,08,0.9,545.4,M,46.9,M,,");
			AppHost.fix(RuntimeEnvironment.getApplication(), 48.2 + i * 0.001, 16.37, 180, 3);
		}
		send(gps, "GPGGA,120030.00,4809.000,N,01130.000,E,1,08,0.9,545.4,M,46.9,M,,");
		String base = service.logFilePath;
		service.stopLogging();
		String main = logged(base, ".gpx"), bt = logged(base, ".bt.gpx");
		assertTrue(main, main.contains("lat=\"48.201") && !main.contains("lat=\"48.1"));
		assertTrue(bt, bt.contains("lat=\"48.133") && !bt.contains("lat=\"48.2"));
	}

	@Test
	public void theClientDeviceGetsTheGpsSentencesAndTheInternalFixesAsNmea() throws Exception {
		pairGps("prefs_use_outgoing_conn");
		android.app.Application app = RuntimeEnvironment.getApplication();
		AppHost.pair(app, "PC Link", PC);
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefs_bt_address_client", PC).commit();
		GPSService service = AppHost.startService();
		OutputStream gps = link(service);
		send(gps, "GPRMC,120000.00,A,4806.000,N,01130.000,E,0.0,0.0,161226,,,A");
		AppHost.fix(app, 48.2, 16.37, 180, 3);
		AppHost.idle(1);
		String sent = AppHost.Bluetooth.links.get(service.btSendSocket).toString();
		assertTrue(sent, sent.contains(GPSService.buildNmea("GPRMC,120000.00,A,4806.000,N,01130.000,E,0.0,0.0,161226,,,A")));
		assertTrue(sent, sent.contains(",A,4812.0000,N,01622.2000,E,"));
	}

	@Test
	public void withMockTheBluetoothFixesAreSetAsTheGpsProvidersMockLocations() throws Exception {
		pairGps("prefs_bt_mock");
		GPSService service = AppHost.startService();
		send(link(service), "GPGGA,120000.00,4806.000,N,01130.000,E,1,08,0.9,545.4,M,46.9,M,,");
		android.location.Location set = service.locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
		assertTrue(String.valueOf(set), set.isMock() && Math.abs(set.getLatitude() - 48.1) < 1e-6);
	}

	@Test
	public void aGpsSwitchedOffEndsTheLinkAndTheReceiverGivesUp() throws Exception {
		pairGps();
		GPSService service = AppHost.startService();
		OutputStream gps = link(service);
		service.startLogging("off", "Tracks", "default", false, true, false, false, null);
		service.deactivateGps("standby"); // the GPS waits off while the log runs
		AppHost.Bluetooth.off.add(GPS);
		gps.close();
		for (int i = 0; i < 50 && !"Error".equals(service.btReceiveStatus); i++) {
			Thread.sleep(100);
			AppHost.idle(1);
		}
		assertEquals("Error", service.btReceiveStatus); // the link ended ("Terminated"), the new one was refused
		assertFalse(service.btReceiveConnected);
		assertTrue(service.gpsActive); // the waiting GPS is switched on again
	}
}
