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
		Prefs p = openSettings();
		tap(p, "Trigger");
		dialog(p, "50 m");
		close(p);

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
		tap(p, "Trigger");
		dialog(p, "50 m");
		close(p);
		assertEquals(50, Prefs.getKmlTrigger());

		p = reopen();
		tap(p, "Active profile");
		dialog(p, "Default");
		close(p);
		assertEquals("Default", PrefsProvider.activeProfile);
		assertEquals(5, Prefs.getKmlTrigger());

		p = reopen();
		tap(p, "Active profile");
		dialog(p, "Race");
		close(p);
		assertEquals(50, Prefs.getKmlTrigger());
	}

	@Test
	public void aBackupRestoredBringsTheValuesBack() throws Exception {
		Prefs p = openSettings();
		tap(p, "User level");
		dialog(p, "Advanced"); // the backup buttons show from this level on
		close(p);

		p = reopen();
		tap(p, "Trigger");
		dialog(p, "50 m");
		tap(p, "Backup (local)");
		type("race");
		dialog(p, "OK");
		File backup = new File(Prefs.getStorageDir(), "Backups/race_ugl_prefs_bkp.xml");
		assertTrue(backup.exists());
		tap(p, "Trigger");
		dialog(p, "10 m");
		close(p);
		assertEquals(10, Prefs.getKmlTrigger());

		p = reopen();
		tap(p, "Restore (local)");
		dialog(p, backup.getName());
		dialog(p, "Restore");
		assertEquals(20005, shadowOf(p).getResultCode());
		close(p);
		assertEquals(50, Prefs.getKmlTrigger());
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
	public void lettersInANumericFieldAreRefused() throws Exception {
		Prefs p = openSettings("1");
		tap(p, "Bow offset");
		android.widget.EditText field = firstEdit(AppHost.topDialog().getWindow().getDecorView());
		field.setText("");
		android.view.KeyCharacterMap keys = android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD);
		for (android.view.KeyEvent key : keys.getEvents("x-1.5y".toCharArray()))
			field.dispatchKeyEvent(key);
		assertEquals("-1.5", field.getText().toString());
		dialog(p, "OK");
		close(p);
		assertEquals(-1.5f, Prefs.prefs_fl_bow_ofst, 0.0001f);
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

		// No page of its own for the trigger: its group's page.
		ListView list = p.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if ("Trigger".equals(String.valueOf(((Preference) list.getAdapter().getItem(i)).getTitle())))
				list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
		assertTrue(helpPage(next(p)).contains("<title>Log options</title>"));
	}

	@Test
	public void professionalProfileAndLevelAreRefusedWithoutTheLicence() throws Exception {
		Prefs p = openSettings();
		tap(p, "Active profile");
		dialog(p, "Professional (*)");
		tap(p, "User level");
		dialog(p, "Professional");
		assertFalse(p.isFinishing());
		assertEquals("Professional is not available in this version", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		close(p);
		assertEquals("Default", PrefsProvider.activeProfile);
		assertEquals(0, Prefs.prefs_user_lvl);
	}
}
