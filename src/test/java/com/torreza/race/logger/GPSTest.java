package com.torreza.race.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.view.KeyEvent;
import android.widget.TextView;

import android.os.BatteryManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
	public void statusListCountsLostFixesAndShowsTheNmeaLogsSize() throws Exception {
		GPS gps = AppHost.startApp();
		GPSService service = gps.gpsService;
		service.startLogging("nmea", "Tracks", "default", false, false, true, false, null);
		service.fo.onNmeaReceived(System.currentTimeMillis(), "$GPGGA,120000.00,4806.000,N,01130.000,E,1,08,0.9,500.0,M,46.9,M,,*47");
		new GpsEventListener(service).onFixTimeout(0, 0); // the Bluetooth GPS reports its fix lost
		AppHost.idle(2);
		assertEquals("1", gps.lostFixRow.get("line2"));
		assertTrue(gps.sizeRow.get("line2"), gps.sizeRow.get("line2").matches("[1-9]\\d* B.*"));
	}

	@Test
	public void theGpsChipsSatellitesGiveTheFixStateAndCountsAndAFixIsLostWhenFixesStop() throws Exception {
		GPS gps = AppHost.startApp();
		AppHost.Chip.sky(gps, "5,42,45,90,true|12,30,30,180,true|24,12,10,270,true|17,20,60,30,false");
		for (int i = 0; i < 7; i++) {
			AppHost.fix(gps, 51.5 + i * 0.001, -0.12, 30, 5);
			AppHost.idle(1);
		}
		assertEquals("valid (lost: 0)", gps.gpsProviderRow.get("line2"));
		assertEquals("3 / 4", gps.gpsSatellitesRow.get("line2")); // 17 is not used in the fix
		AppHost.idle(4); // no fix for more than 3.5 s
		assertEquals(1, gps.gpsService.lostFixCount);
		assertTrue(shadowOf(gps.getSystemService(NotificationManager.class)).getNotification(12345) != null); // the service's, alerting
		for (int i = 0; i < 5; i++) {
			AppHost.fix(gps, 51.51 + i * 0.001, -0.12, 30, 5);
			AppHost.idle(1);
		}
		assertEquals("valid (lost: 1)", gps.gpsProviderRow.get("line2"));
	}

	/** The licence check's answer (its task polls on a thread of its own). */
	static Dialog licenceDialog(GPS gps) throws InterruptedException {
		return answer(gps, "Buy");
	}

	/** The dialog that shows the text, once the licence check's thread has answered. */
	static Dialog answer(GPS gps, String text) throws InterruptedException {
		for (int i = 0; i < 150; i++) {
			AppHost.idle(1);
			for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
				if (d.isShowing() && AppHost.find(d.getWindow().getDecorView(), text, gps) != null) return d;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog shows " + text);
	}

	@Test
	public void licenceBuyIsAnsweredUnpaidAndAVoucherIsRefused() throws Exception {
		// A licence check task of an earlier test may still wait on the shared flags (its answers never came) and
		// would take this test's voucher; it ends now.
		AppConfig.licenseCheckDone = AppConfig.inAppCheckDone = true;
		Thread.sleep(200);
		GPS gps = AppHost.startApp();
		AppHost.find(licenceDialog(gps).getWindow().getDecorView(), "Buy", gps).performClick();
		AppHost.idle(1);
		AlertDialog offers = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(offers).clickOnItem(0); // full_version
		AppHost.idle(1);
		assertEquals("Your purchase could not be processed... ", ShadowToast.getTextOfLatestToast());
		assertNotEquals("ALLOW", AppConfig.licenseStatus);

		AppHost.find(licenceDialog(gps).getWindow().getDecorView(), "Buy", gps).performClick();
		AppHost.idle(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // Voucher
		AppHost.idle(1);
		AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
		TabPOILayerManagerTest.field(entry.getWindow().getDecorView(), "Voucher").setText("full_version");
		entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(answer(gps, "Your voucher is invalid\n\nPlease check spelling").isShowing());
		assertNotEquals("ALLOW", AppConfig.licenseStatus);
	}

	@Test
	public void dropboxHandsOverToTheSdksSignIn() throws Exception {
		GPS gps = AppHost.startApp();
		gps.handleMenuItem(R.string.DBAuth);
		assertEquals(com.dropbox.core.android.AuthActivity.class.getName(), shadowOf(gps).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logOnSignsInTheDevicesGoogleAccount() throws Exception {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf(android.accounts.AccountManager.get(app)).addAccount(new android.accounts.Account("me@example.org", "com.google"));
		GPS gps = AppHost.startApp();
		gps.handleMenuItem(R.string.LogOn);
		for (int i = 0; i < 100 && !"token-me@example.org".equals(Prefs.prefs_token); i++) { // handed over by the token thread
			Thread.sleep(20);
			AppHost.idle(1);
		}
		assertEquals("me@example.org", Prefs.prefs_user);
		assertEquals("token-me@example.org", Prefs.prefs_token); // the upload's uid and the links' id
		assertTrue(ShadowToast.showedToast("Account access successfull\n[me@example.org]")); // the account, not its token
	}

	@Test
	public void aLogStartedWithItsOwnNotificationPostsItOnTheNotificationsChannel() throws Exception {
		android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putString("prefs_notification_type", "2").commit(); // Own notification
		GPS gps = AppHost.startApp();
		AppConfig.minVersionCode = 30; // the manifest's target, as a device gives it (Robolectric gives 24)
		gps.handleMenuItem(R.string.StartLog);
		AppHost.find(AppHost.topDialog().getWindow().getDecorView(), "Start log", gps).performClick();
		AppHost.idle(1);
		android.app.Notification own = shadowOf((NotificationManager) gps.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(4097);
		assertEquals("notifier", own.getChannelId());
		assertEquals(gps.gpsService.logFileName, own.extras.getString(android.app.Notification.EXTRA_TEXT));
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

	@Test
	public void markDialogConvertsDecimalDegreesToDegreesMinutesSecondsAndBack() throws Exception {
		GPS gps = AppHost.startApp();
		gps.onOptionsItemSelected(new RoboMenuItem(R.string.Mark));
		Dialog mark = AppHost.topDialog();
		PoiKeyListener back = ReflectionHelpers.getField(mark, "mOnKeyListener");
		CoordinatePickers p = back.picker;
		back.txtLatitude.setText("48.13696");
		back.txtLongitude.setText("-11.58");
		AppHost.find(mark.getWindow().getDecorView(), "Convert", gps).performClick();
		// 48.13696 N is 48° 8' 13.05", 11.58 W is 11° 34' 48.00"
		assertEquals("48 8 13 5 0", p.latDegreeAlt.getValue() + " " + p.latMinuteAlt.getValue() + " "
				+ p.latMinTenthAlt.getValue() + " " + p.latMinHundredthAlt.getValue() + " " + p.latHemisphereAlt.getValue());
		assertEquals("11 34 48 0 1", p.lonDegreeAlt.getValue() + " " + p.lonMinuteAlt.getValue() + " "
				+ p.lonMinTenthAlt.getValue() + " " + p.lonMinHundredthAlt.getValue() + " " + p.lonHemisphereAlt.getValue());

		// one minute more on the longitude's DMS picker, then back to the fields
		p.lonMinuteAlt.setValue(35);
		p.altPickerListener.onValueChange(p.lonMinuteAlt, 34, 35);
		mark.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(mark.isShowing());
		assertEquals(48.13696, Double.parseDouble(back.txtLatitude.getText().toString()), 1e-5);
		assertEquals(-11.596667, Double.parseDouble(back.txtLongitude.getText().toString()), 1e-5);
	}

	@Test
	public void appendOffersTheLogsAndContinuesTheChosenOne() throws Exception {
		GPS gps = AppHost.startApp();
		GPSService service = gps.gpsService;
		service.startLogging("Run");
		String path = service.logFilePath;
		String log = service.finishLog(null, null, false, false).getName();
		gps.runAction(R.string.Append);
		android.widget.ListView logs = ((android.app.AlertDialog) AppHost.topDialog()).getListView();
		@SuppressWarnings("unchecked") int at = ((android.widget.ArrayAdapter<String>) logs.getAdapter()).getPosition(log);
		assertTrue(at >= 0);
		logs.performItemClick(null, at, 0);
		AppHost.idle(1);
		Dialog start = AppHost.topDialog(); // the start dialog, named "#FN#" + log
		AppHost.find(start.getWindow().getDecorView(), "Start log", gps).performClick();
		AppHost.idle(1);
		assertEquals(path, service.logFilePath);
	}

	@Test
	public void aboutLinksTheLegalNotices() throws Exception {
		GPS gps = AppHost.startApp();
		gps.runAction(R.string.About);
		AppHost.idle(1);
		android.text.Spanned text = null; // the about text (the licence answer may have closed its dialog since)
		for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			android.view.View v = ((android.view.ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
			while (v instanceof android.view.ViewGroup) v = ((android.view.ViewGroup) v).getChildAt(0);
			if (v instanceof TextView && ((TextView) v).getText().toString().endsWith(AppHelper.LEGAL_NOTICES)) text = (android.text.Spanned) ((TextView) v).getText();
		}
		ClickableLink link = text.getSpans(0, text.length(), ClickableLink.class)[0];
		assertEquals(AppHelper.LEGAL_NOTICES, text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
		link.onClick(null);
		assertEquals(LegalNoticesActivity.class.getName(), shadowOf(gps).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mapViewOfAFinishedDownloadShowsTheOfflineMapThatTheMyLocationButtonMovesToTheFix() throws Exception {
		GPS gps = AppHost.startApp();
		AppHost.fix(gps, 47.07, 15.44, Double.NaN, 5);
		AppHost.idle(2);
		gps.setIntent(new android.content.Intent().putExtra("Action", "DownloadComplete").putExtra("MapFile", "WorldOverview.map"));
		gps.pendingAction = "DownloadComplete";
		gps.processPendingActions();
		AppHost.find(answer(gps, "Map view").getWindow().getDecorView(), "Map view", gps).performClick();
		AppHost.idle(1);
		assertTrue(gps.mapController.mapView.getLayerManager().getLayers().contains(gps.mapController.offlineLayer));
		gps.myLocationButton.performClick();
		android.location.Location fix = AppConfig.getLastLocation();
		for (int i = 0; i < 50 && Math.abs(gps.jhPrimary.getCenter().latitude - fix.getLatitude()) > 0.01; i++) Thread.sleep(100); // the map's animation thread
		assertEquals(fix.getLongitude(), gps.jhPrimary.getCenter().longitude, 0.01);
		assertEquals(fix.getLatitude(), gps.jhSecondary.getCenter().latitude, 0.01);
	}

	@Test
	public void statusListGivesTheLogsAverageAndHighestSpeedInKmh() throws Exception {
		GPS gps = AppHost.startApp();
		GPSService service = gps.gpsService;
		android.preference.PreferenceManager.getDefaultSharedPreferences(gps).edit().putBoolean("prefs_use_kalman", false).commit(); // the fixes as given
		service.startLogging("speed", "Tracks", "default", true, false, false, false, null);
		AppHost.fix(gps, 48.1, 11.5, Double.NaN, 3, 30); // 30 m/s
		AppHost.idle(1);
		Thread.sleep(1500);
		AppHost.fix(gps, 48.101, 11.5, Double.NaN, 3, 20);
		AppHost.idle(1);
		Thread.sleep(1500);
		AppHost.idle(1);
		double kmh = service.totalDistance / ((System.currentTimeMillis() - service.logStartTime.getTime()) / 1000.0) * 3.6;
		assertTrue(service.totalDistance > 100);
		assertEquals(kmh, Double.parseDouble(gps.avgSpeedRow.get("line2").split(" ")[0]), kmh / 20);
		assertEquals(AppConfig.formatSpeed(108), gps.maxSpeedRow.get("line2"));
	}

	@Test
	public void batteryBroadcastFillsTheBatteryRowAndALevelWithoutScaleGivesMinusOnePercent() throws Exception {
		GPS gps = AppHost.startApp();
		gps.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
				.putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_TEMPERATURE, 357)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
		AppHost.idle(2);
		assertEquals("good / charging - 90% / 35\u00b0C", gps.batteryRow.get("line2"));
		gps.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45));
		AppHost.idle(2);
		assertEquals("UNKNOWN / UNKNOWN - -1% / 0\u00b0C", gps.batteryRow.get("line2"));
	}

	@Test
	public void closestPoiIsThePoiNearestTheFix() throws Exception {
		GPS gps = AppHost.startApp();
		TabPOILayerManagerTest.fix(gps, 47.2704, 11.3924);
		assertEquals("", gps.closestPoiRow.get("line2")); // no POI yet
		for (double[] at : new double[][] {{47.27, 11.39}, {47.30, 11.40}}) {
			android.location.Location l = new android.location.Location("gps");
			l.setLatitude(at[0]);
			l.setLongitude(at[1]);
			gps.gpsService.savePoint(l, 1, "POI", false); // as the mark dialog saves a POI
		}
		TabPOILayerManagerTest.fix(gps, 47.2705, 11.3925);
		assertEquals("47270000,11390000", gps.closestPoiRow.get("line2"));
		for (int i = 0; i < 3; i++) TabPOILayerManagerTest.fix(gps, 47.2995 + i / 10000.0, 11.4); // the filter follows the move
		assertEquals("47300000,11400000", gps.closestPoiRow.get("line2"));
	}

	@Test
	public void theSearchOfAProUserAsksTheGeocoderAndCentresTheMapOnTheFoundPlace() throws Exception {
		AppHost.Geocoding.give("Dam Square|Dam 1, 1012 JS Amsterdam|52.3731|4.8926");
		GPS gps = AppHost.startApp();
		Prefs.prefs_user_lvl = UserLevel.pro.getLevel(); // the level that asks the geocoder
		gps.handleMenuItem(R.string.Search);
		MapViewerV2Test.search(gps, "Dam Square");
		AppHost.idle(1);
		Thread.sleep(1000); // the map's animation runs on its own thread
		assertEquals("Showing Dam Square", ShadowToast.getTextOfLatestToast());
		assertEquals(52.3731, gps.mapController.mapView.getModel().mapViewPosition.getCenter().latitude, 0.0001);
	}
}
