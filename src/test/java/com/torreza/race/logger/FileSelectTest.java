package com.torreza.race.logger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class FileSelectTest {

	static String gpx(double lat, double lon, int points) {
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"test\">\n<trk><name>t</name><trkseg>\n");
		for (int i = 0; i < points; i++)
			s.append(String.format(java.util.Locale.US, "<trkpt lat=\"%.6f\" lon=\"%.6f\"><ele>%d</ele><time>2024-05-01T10:%02d:00Z</time></trkpt>\n", lat + i * 0.001, lon, 100 + i, i));
		return s.append("</trkseg></trk>\n</gpx>\n").toString();
	}

	static GPSService start() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefs_welcome_shown", true).commit();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Prefs.cached_StorageDir = null;
		FileSelect.selectedDir = "";
		return AppHost.startService();
	}

	static FileSelect open() throws Exception {
		GPS gps = Robolectric.buildActivity(GPS.class).setup().get();
		AppHost.idle(1);
		gps.onOptionsItemSelected(new RoboMenuItem(R.string.OpenMap));
		Intent next = shadowOf(gps).getNextStartedActivity();
		FileSelect fs = Robolectric.buildActivity(FileSelect.class, next).setup().get();
		AppHost.idle(1);
		return fs;
	}

	/** Taps the track row showing this name, as a user does. */
	static void tap(FileSelect fs, String name) {
		android.widget.ListAdapter a = fs.getListView().getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof java.util.Map && name.equals(((java.util.Map<?, ?>) a.getItem(i)).get("text_name"))) {
				fs.getListView().performItemClick(null, i, i);
				return;
			}
		throw new AssertionError("no row " + name);
	}

	/** Picks the entry with this text in the list dialog on top. */
	static void choose(String text) {
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		ListView lv = d.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (text.equalsIgnoreCase(String.valueOf(lv.getAdapter().getItem(i)))) {
				lv.performItemClick(null, i, i);
				AppHost.idle(1);
				return;
			}
		throw new AssertionError("no entry " + text);
	}

	/** The first view of this class in the tree, with this text unless text is null. */
	static <T extends android.widget.TextView> T view(android.view.View v, Class<T> c, String text) {
		if (c.isInstance(v) && (text == null || text.equalsIgnoreCase(((android.widget.TextView) v).getText().toString()))) return c.cast(v);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T found = view(((android.view.ViewGroup) v).getChildAt(i), c, text);
				if (found != null) return found;
			}
		return null;
	}

	@Test
	public void renameChangesTheFiles() throws Exception {
		start();
		File dir = Prefs.currentLogDir();
		Files.write(new File(dir, "2024-05-01_100000_Morning.gpx").toPath(), gpx(48.1, 11.5, 5).getBytes());
		FileSelect fs = open();
		tap(fs, "Morning");
		choose(fs.getString(R.string.edit));
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		view(d.getWindow().getDecorView(), android.widget.EditText.class, "Morning").setText("Sunrise");
		StringBuilder dump = new StringBuilder(); AppHost.collect(d.getWindow().getDecorView(), dump); System.out.println("DLG " + d.getClass() + "\n" + dump);
		view(d.getWindow().getDecorView(), android.widget.Button.class, fs.getString(R.string.change)).performClick();
		AppHost.idle(1);
		System.out.println(java.util.Arrays.toString(dir.list()));
		assertTrue(new File(dir, "2024-05-01_100000_Sunrise.gpx").exists());
		assertTrue(!new File(dir, "2024-05-01_100000_Morning.gpx").exists());
	}

	static android.app.AlertDialog alert() {
		return (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	@Test
	public void moveToANewFolderAndDeleteChangeTheFiles() throws Exception {
		start();
		File dir = Prefs.currentLogDir();
		Files.write(new File(dir, "2024-05-01_100000_Morning.gpx").toPath(), gpx(48.1, 11.5, 5).getBytes());
		Files.write(new File(dir, "2024-05-02_100000_Evening.gpx").toPath(), gpx(48.2, 11.6, 5).getBytes());
		FileSelect fs = open();
		fs.onOptionsItemSelected(new RoboMenuItem(R.string.Folder));
		choose(fs.getString(R.string.new_folder));
		android.app.AlertDialog d = alert();
		view(d.getWindow().getDecorView(), android.widget.EditText.class, null).setText("Trips");
		d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(1);
		assertTrue(new File(Prefs.getStorageDir(), "Trips").isDirectory());
		tap(fs, dir.getName());
		tap(fs, "Morning");
		choose(fs.getString(R.string.move_to));
		choose("Trips");
		assertTrue(new File(Prefs.getStorageDir(), "Trips/2024-05-01_100000_Morning.gpx").exists());
		assertTrue(!new File(dir, "2024-05-01_100000_Morning.gpx").exists());

		tap(fs, "Evening");
		choose(fs.getString(R.string.delete));
		alert().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(1);
		assertTrue(!new File(dir, "2024-05-02_100000_Evening.gpx").exists());
	}

	@Test
	public void gpxExportedAsKmlAndCsvHoldsItsPoints() throws Exception {
		start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("prefs_user_lvl", "2").commit();
		File dir = Prefs.currentLogDir();
		Files.write(new File(dir, "2024-05-01_100000_Morning.gpx").toPath(), gpx(48.1, 11.5, 5).getBytes());
		FileSelect fs = open();
		File out = new File(dir.getParentFile(), "picked");
		for (String format : new String[] {"KML", "CSV"}) {
			tap(fs, "Morning");
			choose("Export");
			choose(format);
			Intent picker = shadowOf(fs).getNextStartedActivityForResult().intent;
			assertTrue(picker.getAction().equals(Intent.ACTION_CREATE_DOCUMENT));
			shadowOf(fs).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(out)));
			String text = new String(Files.readAllBytes(out.toPath()));
			System.out.println(format + "\n" + text);
			for (int i = 0; i < 5; i++) assertTrue(text, text.contains(String.format("48.10%d", i)));
		}
	}

	@Test
	public void listsBothTracks() throws Exception {
		start();
		File dir = Prefs.currentLogDir();
		System.out.println("DIR " + dir);
		dir.mkdirs();
		Files.write(new File(dir, "2024-05-01_100000_Morning.gpx").toPath(), gpx(48.1, 11.5, 5).getBytes());
		Files.write(new File(dir, "2024-05-02_100000_Evening.gpx").toPath(), gpx(48.2, 11.6, 5).getBytes());
		FileSelect fs = open();
		StringBuilder sb = new StringBuilder();
		android.widget.ListAdapter a = fs.getListView().getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			android.view.View v = a.getView(i, null, fs.getListView());
			v.measure(0, 0); v.layout(0, 0, 480, 100);
			android.widget.FrameLayout f = new android.widget.FrameLayout(fs); f.addView(v);
			fs.addContentView(f, new android.view.ViewGroup.LayoutParams(1, 1));
			AppHost.collect(v, sb);
		}
		System.out.println("SCREEN\n" + sb);
		assertTrue(sb.toString(), sb.toString().contains("Morning") && sb.toString().contains("Evening"));
	}
}
