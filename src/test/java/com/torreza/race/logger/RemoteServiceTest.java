package com.torreza.race.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {
	GPSService service;

	@Before
	public void start() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		service = AppHost.startService();
		shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentTextMessageParams(); // kept by the system between tests
	}

	/** What an outside app or the SMS plugin sends. */
	private RemoteService send(String action, String origin, String sender) {
		Intent intent = new Intent(action).setClassName(RuntimeEnvironment.getApplication(), RemoteService.class.getName());
		intent.putExtra("origin", origin);
		intent.putExtra("sender", sender);
		RemoteService remote = Robolectric.buildService(RemoteService.class, intent).create().startCommand(0, 1).get();
		AppHost.idle(1);
		return remote;
	}

	@Test
	public void startLogAndStopLogStartAndStopALog() throws Exception {
		send("StartLog remote", "SMS", "+100");
		assertTrue(service.logging);
		String base = service.logFilePath;
		assertTrue(base, base.endsWith("_remote"));
		send("StopLog", "SMS", "+100");
		assertFalse(service.logging);
		assertTrue(new File(base + ".gpx").exists() || new File(base + ".kml").exists());
	}

	/** A button of the service's toolbar, and the remote action it sends run as Android would. */
	private void press(int id) {
		service.overlayView.findViewById(id).performClick();
		Robolectric.buildService(RemoteService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		AppHost.idle(1);
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the GPS service it starts is running
	}

	@Test
	public void toolbarButtonsStartPauseAndMark() throws Exception {
		press(R.id.toolbar_start);
		assertTrue(service.logging);
		press(R.id.toolbar_pause);
		assertTrue(service.loggingPaused);
		press(R.id.toolbar_mark);
		assertEquals("MarkPOIDlg", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("Action"));
	}

	@Test
	public void getLocationByTextAnswersWithTheCurrentFixBySms() throws Exception {
		send("GetLocation", "SMS", "+100");
		AppHost.fix(service, 48.125, 11.5, Double.NaN, 8);
		// the tracker waits 15 s for a better fix before it answers
		org.robolectric.shadows.ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());
		for (int i = 0; i < 80 && sms.getLastSentTextMessageParams() == null; i++) {
			Thread.sleep(500);
			AppHost.idle(1);
		}
		assertEquals("+100", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(sms.getLastSentTextMessageParams().getText(), sms.getLastSentTextMessageParams().getText().contains("48.125,11.5"));
		android.location.LocationManager locations = (android.location.LocationManager) service.getSystemService(android.content.Context.LOCATION_SERVICE);
		for (android.location.LocationListener l : shadowOf(locations).getLocationUpdateListeners())
			assertFalse("the tracker's GPS listener stays", l instanceof LocationUpdater); // its updates end with the answer
	}

	@Test
	public void getRemoteCfgAppliesTheConfigurationTheWebServiceKeepsForTheUser() throws Exception {
		uos.UosServer uos = new uos.UosServer();
		String savedUrl = UrlShortener.serverUrl;
		UrlShortener.serverUrl = uos.url();
		try {
			uos.configs.put("club\u00a7secret", "SetPrefs prefs_default_name Race\n");
			send("GetRemoteCfg club\u00a7wrong", "SMS", "+100");
			assertEquals("Failure while dowloading configuration. Please check network connection and try again.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			send("GetRemoteCfg club\u00a7secret", "SMS", "+100");
			assertEquals("Race", Prefs.prefs_default_name);
			assertEquals("Race", android.preference.PreferenceManager.getDefaultSharedPreferences(service).getString("prefs_default_name", ""));
		} finally {
			UrlShortener.serverUrl = savedUrl;
			uos.stop();
		}
	}

	@Test
	public void actionWithoutHandlerIsIgnored() throws Exception {
		// "Lockscreen" is offered among the remote commands but nothing handles it
		RemoteService remote = send("Lockscreen", "SMS", "+100");
		assertFalse(service.logging);
		assertEquals(0, service.taskQueue.size());
		assertEquals(null, shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams());
		assertFalse(remote.bound);
	}
}
