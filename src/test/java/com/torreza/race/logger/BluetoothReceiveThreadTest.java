package com.torreza.race.logger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothReceiveThreadTest {
	static final String GPS = "00:11:22:33:44:55";

	/** A paired Bluetooth GPS chosen in the settings, Bluetooth on. */
	static void pairGps() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter.getRemoteDevice(GPS)).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter.getRemoteDevice(GPS)).setName("BT GPS");
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefs_bt_support", true)
				.putString("prefs_bt_address_server", GPS).putBoolean("prefs_use_kalman", false).putBoolean("prefs_welcome_shown", true).commit();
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
		GPSService service = AppHost.startService();
		service.startLogging("bt", "Tracks", "default", false, true, false, false, null);
		OutputStream gps = link(service);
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
		String gpx = new String(Files.readAllBytes(new File(base + ".gpx").toPath()));
		assertTrue(gpx, gpx.contains("lat=\"48.133"));
		assertTrue(gpx, gpx.contains("lat=\"48.15"));
		assertFalse(gpx, gpx.contains("lat=\"49."));
	}
}
