package com.torreza.race.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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

	/** The licence check's answer (its task polls on a thread of its own). */
	static Dialog licenceDialog(GPS gps) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			AppHost.idle(1);
			for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
				if (d.isShowing() && AppHost.find(d.getWindow().getDecorView(), "Buy", gps) != null) return d;
			Thread.sleep(100);
		}
		throw new AssertionError("no licence dialog");
	}

	@Test
	public void licenceBuyIsAnsweredUnpaidAndAVoucherIsRefused() throws Exception {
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
		licenceDialog(gps);
		assertTrue(AppHost.dialog("Your voucher is invalid\n\nPlease check spelling", gps).isShowing());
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
		AppHost.idle(1);
		assertEquals("me@example.org", Prefs.prefs_user);
	}
}
