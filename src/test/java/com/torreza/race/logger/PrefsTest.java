package com.torreza.race.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import com.torreza.race.logger.satview.SatViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

	GPSService service;
	GPS gps;

	/** The app started as the launcher does, then its menu's Settings. */
	Prefs openSettings() throws Exception {
		return openSettings("0");
	}

	Prefs openSettings(String level) throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefs_welcome_shown", true).putString("prefs_user_lvl", level).commit();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		service = AppHost.startService();
		gps = Robolectric.buildActivity(GPS.class).setup().get();
		AppHost.idle(1);
		return reopen();
	}

	static Activity next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			return Robolectric.buildActivity(c, i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps the row of the preference with this title. */
	static void tap(Prefs p, String title) {
		ListView list = p.getListView();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			if (item instanceof Preference && title.equals(String.valueOf(((Preference) item).getTitle()))) {
				list.performItemClick(null, i, a.getItemId(i));
				AppHost.idle(1);
				return;
			}
		}
		throw new IllegalArgumentException("no row " + title);
	}

	/** Opens the group of this title, a settings screen of its own. */
	static Prefs open(Prefs p, String title) {
		tap(p, title);
		return (Prefs) next(p);
	}

	/** The group's screen closes; the screen that opened it gets its result. */
	static Prefs up(Prefs group, Prefs parent) {
		group.onBackPressed();
		shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
		return parent;
	}

	/** Types these keys into the field, as a keyboard does. */
	static String keys(android.widget.EditText field, String text) {
		field.setText("");
		android.view.KeyCharacterMap map = android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD);
		for (android.view.KeyEvent key : map.getEvents(text.toCharArray()))
			field.dispatchKeyEvent(key);
		return field.getText().toString();
	}

	/** Taps a text (an entry or a button) in the open dialog. */
	static void dialog(Activity a, String text) {
		Dialog d = AppHost.topDialog();
		assertTrue(d != null && d.isShowing());
		if (d instanceof android.app.AlertDialog)
			for (int b = -3; b <= -1; b++) {
				android.widget.Button button = ((android.app.AlertDialog) d).getButton(b);
				if (button != null && button.isShown() && text.contentEquals(button.getText())) {
					button.performClick();
					AppHost.idle(1);
					return;
				}
			}
		android.view.View v = AppHost.find(d.getWindow().getDecorView(), text, a);
		if (v == null) throw new IllegalArgumentException("no " + text);
		if (v.getParent() instanceof ListView) {
			ListView list = (ListView) v.getParent();
			int i = list.getPositionForView(v);
			list.performItemClick(v, i, list.getItemIdAtPosition(i));
		} else
			v.performClick();
		AppHost.idle(1);
	}

	/** Types into the open dialog's text field. */
	static void type(String text) {
		Dialog d = AppHost.topDialog();
		android.widget.EditText e = firstEdit(d.getWindow().getDecorView());
		e.setText(text);
	}

	static android.widget.EditText firstEdit(android.view.View v) {
		if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.widget.EditText e = firstEdit(((android.view.ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		return null;
	}

	/** The screen closes; the main screen gets its result (and restarts the app when asked to). */
	Prefs close(Prefs p) {
		if (!p.isFinishing()) p.onBackPressed();
		int code = shadowOf(p).getResultCode();
		shadowOf(gps).receiveResult(shadowOf(gps).getNextStartedActivityForResult().intent, code, shadowOf(p).getResultIntent());
		if (code == 20004 || code == 20005) {
			ShadowDialog.reset();
			gps = Robolectric.buildActivity(GPS.class).setup().get();
			AppHost.idle(1);
		}
		return p;
	}

	/** The main screen's More, then Settings in its menu. */
	Prefs reopen() {
		gps.onOptionsItemSelected(new RoboMenuItem(R.string.More));
		android.widget.PopupWindow more = org.robolectric.util.ReflectionHelpers.getField(gps.moreMenu, "popupWindow");
		android.view.View item = AppHost.find(more.getContentView(), "Settings", gps);
		while (!item.hasOnClickListeners()) item = (android.view.View) item.getParent();
		item.performClick();
		return (Prefs) next(gps);
	}

	static void feed(LocationManager lm, double lat) {
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		AppHost.fix(RuntimeEnvironment.getApplication(), lat, 11.5, Double.NaN, 3);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void triggerChangedOnTheScreenIsUsedByTheLog() throws Exception {
		Prefs p = openSettings("1"); // triggers show from the advanced level on
		Prefs log = open(p, "Logging");
		tap(log, "Trigger");
		dialog(log, "50 m");
		close(up(log, p));

		PreferenceManager.getDefaultSharedPreferences(service).edit().putBoolean("prefs_use_kalman", false).commit();
		service.startLogging("trig", "Tracks", "default", false, true, false, false, null);
		LocationManager lm = service.getSystemService(LocationManager.class);
		for (int i = 0; i < 4; i++) feed(lm, 48.1 + i * 0.0002); // 22 m apart
		String base = service.logFilePath;
		service.stopLogging();
		String gpx = new String(Files.readAllBytes(new File(base + ".gpx").toPath()));
		assertEquals(gpx, 2, gpx.split("<trkpt").length - 1);
	}

	@Test
	public void aSecondProfileHoldsItsOwnValues() throws Exception {
		Prefs p = openSettings();
		tap(p, "Active profile");
		dialog(p, "Add new profile");
		type("Race");
		dialog(p, "OK");
		assertEquals(20004, shadowOf(p).getResultCode());
		close(p);
		assertEquals("Race", PrefsProvider.activeProfile);

		p = reopen();
		Prefs log = open(p, "Logging");
		tap(log, "GPX format");
		dialog(log, "GPX 1.1");
		close(up(log, p));
		assertEquals(1, Prefs.prefs_gpx_format);

		p = reopen();
		tap(p, "Active profile");
		dialog(p, "Default");
		close(p);
		assertEquals("Default", PrefsProvider.activeProfile);
		assertEquals(0, Prefs.prefs_gpx_format);

		p = reopen();
		tap(p, "Active profile");
		dialog(p, "Race");
		close(p);
		assertEquals(1, Prefs.prefs_gpx_format);
	}

	@Test
	public void aBackupRestoredBringsTheValuesBack() throws Exception {
		Prefs p = openSettings();
		tap(p, "User level");
		dialog(p, "Advanced"); // the backup buttons show from this level on
		close(p);

		p = reopen();
		Prefs log = open(p, "Logging");
		tap(log, "Trigger");
		dialog(log, "50 m");
		up(log, p);
		tap(p, "Backup (local)");
		type("race");
		dialog(p, "OK");
		File backup = new File(Prefs.getStorageDir(), "Backups/race_ugl_prefs_bkp.xml");
		assertTrue(backup.exists());
		log = open(p, "Logging");
		tap(log, "Trigger");
		dialog(log, "10 m");
		close(up(log, p));
		assertEquals(10, Prefs.getKmlTrigger());

		p = reopen();
		tap(p, "Restore (local)");
		dialog(p, ".."); // up to the storage folder, whose folders show beside the backups
		dialog(p, "Backups");
		dialog(p, backup.getName());
		dialog(p, "Restore");
		assertEquals(20005, shadowOf(p).getResultCode());
		close(p);
		assertEquals(50, Prefs.getKmlTrigger());
	}

	@Test
	public void aCloudRestoreThatAndroidRefusesIsToldAndTheScreenStays() throws Exception {
		Prefs p = openSettings("90"); // the cloud backup group shows at the debug level
		tap(p, "Restore (cloud)");
		dialog(p, "Restore");
		assertEquals(p.getString(R.string.failed_to_restore_backup), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
	}

	static String rows(Prefs p) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = p.getListView().getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			sb.append(((Preference) a.getItem(i)).getTitle()).append('\n');
		return sb.toString();
	}

	@Test
	public void aCategoryAddedAndRemovedChangesTheList() throws Exception {
		Prefs p = openSettings();
		tap(p, "User level");
		dialog(p, "Expert"); // adding and removing categories shows from this level on
		close(p);

		p = reopen();
		tap(p, "Categories");
		Prefs list = (Prefs) next(p);
		tap(list, "Add category");
		type("Kayak");
		dialog(list, "OK");
		list = (Prefs) next(list);
		assertTrue(rows(list), rows(list).contains("Kayak\n"));
		assertTrue(AppConfig.getCategoryNames().contains("Kayak"));

		tap(list, "Kayak");
		Prefs cat = (Prefs) next(list);
		tap(cat, "Remove this category");
		dialog(cat, "Yes");
		assertEquals(20006, shadowOf(cat).getResultCode());
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, 20006, null);
		list = (Prefs) next(list);
		assertFalse(rows(list), rows(list).contains("Kayak"));
		assertTrue(rows(list), rows(list).contains("Hike\n"));
		assertFalse(AppConfig.getCategoryNames().contains("Kayak"));
	}

	@Test
	public void charactersAFieldBarsAreRefused() throws Exception {
		Prefs p = openSettings("1");
		Prefs line = open(p, "Finish line");
		tap(line, "Bow offset");
		assertEquals("-1.5", keys(firstEdit(AppHost.topDialog().getWindow().getDecorView()), "x-1.5y"));
		dialog(line, "OK");
		tap(line, "Sail number");
		assertEquals("12-345", keys(firstEdit(AppHost.topDialog().getWindow().getDecorView()), "12-3.4,5"));
		dialog(line, "OK");
		close(up(line, p));
		assertEquals(-1.5f, Prefs.prefs_fl_bow_ofst, 0.0001f);
		assertEquals("12-345", Prefs.prefs_sail_no);
	}

	static String helpPage(Activity help) {
		android.view.ViewGroup content = help.findViewById(android.R.id.content);
		return shadowOf((android.webkit.WebView) content.getChildAt(0)).getLastLoadData().data;
	}

	@Test
	public void helpOpensThePageOfTheScreenOrOfTheRowsGroup() throws Exception {
		Prefs p = openSettings();
		p.onOptionsItemSelected(new RoboMenuItem(R.string.Help));
		assertTrue(helpPage(next(p)).contains("<title>Overview</title>"));

		// No page of its own for the log name, nor for its group: the page of the screen it is on.
		Prefs log = open(p, "Logging");
		ListView list = log.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if ("Default log name".equals(String.valueOf(((Preference) list.getAdapter().getItem(i)).getTitle())))
				list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
		assertTrue(helpPage(next(log)).contains("<title>Log options</title>"));
	}

	@Test
	public void professionalLevelAsksToActivateTheProfessionalProfileThenGivesTheProLevel() throws Exception {
		Prefs p = openSettings();
		tap(p, "User level");
		dialog(p, "Professional");
		dialog(p, "No");
		assertEquals("Upgrade to Professional aborted by user", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		tap(p, "User level");
		dialog(p, "Professional");
		dialog(p, "Yes");
		assertTrue(p.isFinishing());
		gps = Robolectric.buildActivity(GPS.class).setup().get(); // the app restarts on the result 20004
		assertEquals("Professional", PrefsProvider.activeProfile);
		assertEquals(UserLevel.pro.getLevel(), Prefs.prefs_user_lvl);
	}
	@Test
	public void groupsShowFromTheLevelTheFilterGivesThem() throws Exception {
		Prefs p = openSettings();
		String beginner = rows(p);
		assertTrue(beginner, beginner.contains("Logging\n") && beginner.contains("Online services\n") && beginner.contains("General\n"));
		assertFalse(beginner, beginner.contains("Map\n") || beginner.contains("Layout, Units\n") || beginner.contains("Local backup\n"));
		Prefs log = open(p, "Logging");
		assertTrue(rows(log), rows(log).contains("Formats\n") && !rows(log).contains("Triggers\n"));
		up(log, p);
		tap(p, "User level");
		dialog(p, "Expert");
		close(p);

		String expert = rows(reopen());
		assertTrue(expert, expert.contains("Layout, Units\n") && expert.contains("Bluetooth\n") && expert.contains("Remote backup\n"));
		assertFalse(expert, expert.contains("Pro\n") || expert.contains("Debug\n") || expert.contains("Cloud backup\n"));
	}

	@Test
	public void ftpSettingsTypedOnTheScreenAreThoseTheUploadReads() throws Exception {
		Prefs p = openSettings("1");
		Prefs online = open(p, "Online services");
		String[] rows = { "FTP server", "127.0.0.1", "FTP port", "2121", "FTP user", "logger", "FTP password", "secret" };
		for (int i = 0; i < rows.length; i += 2) {
			tap(online, rows[i]);
			type(rows[i + 1]);
			dialog(online, "OK");
		}
		close(up(online, p));
		assertEquals("127.0.0.1:2121 logger secret", Prefs.prefs_ftp_server + ":" + Prefs.prefs_ftp_port + " " + Prefs.prefs_ftp_user + " " + Prefs.prefs_ftp_pw);
	}

	@Test
	public void aQuickControlButtonTakesAnActionOnLongPressOnceTheUserTurnedItOn() throws Exception {
		Prefs p = openSettings("2"); // the layout group shows from the expert level on
		Prefs layout = open(p, "Layout, Units");
		tap(layout, "User QuickControl");
		close(up(layout, p));

		gps.quickControlViews.get(1).performLongClick();
		AppHost.idle(1);
		dialog(gps, "Satellite view");
		gps.quickControlViews.get(1).performClick();
		assertEquals(SatViewActivity.class.getName(), shadowOf(gps).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theBluetoothPickerListsThePairedDevicesAndTheOnePickedBecomesTheServerDevice() throws Exception {
		Prefs p = openSettings("2"); // the Bluetooth group shows from the expert level on
		AppHost.pair(gps, "GPS Mouse", BluetoothReceiveThreadTest.GPS);
		AppHost.pair(gps, "PC Link", BluetoothReceiveThreadTest.PC);
		Prefs bt = open(p, "Bluetooth");
		tap(bt, "Server device");
		dialog(bt, "PC Link\n" + BluetoothReceiveThreadTest.PC);
		assertEquals(BluetoothReceiveThreadTest.PC, Prefs.prefs_bt_address_server);
		assertEquals("Bluetooth server device: PC Link [66:77:88:99:AA:BB]", String.valueOf(bt.findPreference("prefs_bt_address_server").getSummary()));
	}

	@Test
	public void calibratePressureWorksOutTheReferenceFromTheReadingAtTheFixsAltitude() throws Exception {
		Prefs p = openSettings("1"); // the altitude group shows from the advanced level on
		AppHost.reading(gps, android.hardware.Sensor.TYPE_PRESSURE, 950);
		AppHost.fix(gps, 48.1, 11.5, 540, 3);
		AppHost.idle(2);
		Prefs altitude = open(p, "Altitude");
		tap(altitude, "Use pressure sensor");
		tap(altitude, "Calibrate pressure");
		assertEquals(1013.2, Double.parseDouble(((android.preference.EditTextPreference) altitude.findPreference("prefs_pressure")).getText()), 0.1);
	}
}
