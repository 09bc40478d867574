package com.torreza.race.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import broadcast.BroadcastServer;

@RunWith(RobolectricTestRunner.class)
public class PositionBroadcasterTest {

	@Test
	public void withBroadcastOnALoggedFixReachesTheServer() throws Exception {
		BroadcastServer server = new BroadcastServer();
		String defaultUrl = PositionBroadcaster.serverUrl;
		PositionBroadcaster.serverUrl = server.url();
		try {
			android.app.Application app = RuntimeEnvironment.getApplication();
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putBoolean("prefs_use_kalman", false).putString("prefs_user", "rider@example.org").commit();
			GPS gps = AppHost.startApp();
			GPSService service = gps.gpsService;
			gps.onOptionsItemSelected(new RoboMenuItem(R.string.Broadcast));
			AppHost.idle(1);
			assertTrue(Prefs.prefs_broadcast);
			service.startLogging("broadcast", "Tracks", "default", true, true, false, true, null);

			AppHost.fix(app, 48.1, 11.5, 520, 3);
			for (int i = 0; i < 40 && !server.positions.containsKey("rider@example.org"); i++) {
				AppHost.idle(1);
				Thread.sleep(250);
			}
			List<double[]> got = server.positions.get("rider@example.org");
			assertTrue("nothing broadcast", got != null);
			assertEquals(48.1, got.get(0)[0], 1e-6);
			assertEquals(11.5, got.get(0)[1], 1e-6);
			assertEquals(520, got.get(0)[2], 1e-6);
			assertTrue(service.pendingPositions.isEmpty());
		} finally {
			PositionBroadcaster.serverUrl = defaultUrl;
			server.stop();
		}
	}
}
