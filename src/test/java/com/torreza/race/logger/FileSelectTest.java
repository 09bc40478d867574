package com.torreza.race.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torreza.easytracking.TrackedListActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The track list as the main screen opens it: list, rename, move, delete, export, segment summary. */
@RunWith(RobolectricTestRunner.class)
public class FileSelectTest {

	/** Points 0.001° (111 m) and one minute apart; five make 444.78 m in 00:04:00. */
	private static String gpx(double lat, int points) {
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"test\">\n<trk><name>t</name><trkseg>\n");
		for (int i = 0; i < points; i++)
			s.append(String.format(Locale.US, "<trkpt lat=\"%.6f\" lon=\"11.500000\"><ele>%d</ele><time>2024-05-01T%02d:%02d:00Z</time></trkpt>\n",
					lat + i * 0.001, 100 + i, 10 + i / 60, i % 60));
		return s.append("</trkseg></trk>\n</gpx>\n").toString();
	}

	private static String gpx(double lat) {
		return gpx(lat, 5);
	}

	private static File write(String name, String text) throws Exception {
		File file = new File(Prefs.currentLogDir(), name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/** The GPX as the app writes it, with its summary block. */
	private static File appGpx(GPSService service, String name, double lat, int points) throws Exception {
		File file = write(name, gpx(lat, points));
		service.readTrack(file.getPath());
		file.delete();
		service.writeGpx(service.trackPoints, service.waypoints, file.getPath(), service.trackName,
				"", "", "", "", "", "", "", "", "", "", "", "", "", "");
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private static GPSService start(String userLevel) throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefs_welcome_shown", true)
				.putString("prefs_user_lvl", userLevel).putBoolean("prefs_segment_summary", true).commit();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The app's statics outlive one test: each test has its own storage.
		Prefs.cached_StorageDir = null;
		FileSelect.selectedDir = "";
		return AppHost.startService();
	}

	private static GPS main;

	/** The main screen's "open" menu entry starts the track list. */
	private static FileSelect open() {
		main = Robolectric.buildActivity(GPS.class).setup().get();
		AppHost.idle(1);
		main.onOptionsItemSelected(new RoboMenuItem(R.string.OpenMap));
		FileSelect fs = Robolectric.buildActivity(FileSelect.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		AppHost.idle(1);
		return fs;
	}

	/** Taps the row showing this name. */
	private static void tap(FileSelect fs, String name) {
		ListAdapter a = fs.getListView().getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof Map && name.equals(((Map<?, ?>) a.getItem(i)).get("text_name"))) {
				fs.getListView().performItemClick(null, i, i);
				return;
			}
		throw new AssertionError("no row " + name);
	}

	private static AlertDialog alert() {
		return (AlertDialog) AppHost.topDialog();
	}

	/** Picks the entry with this text in the list dialog on top. */
	private static void choose(String text) {
		ListView lv = alert().getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (text.equalsIgnoreCase(String.valueOf(lv.getAdapter().getItem(i)))) {
				lv.performItemClick(null, i, i);
				AppHost.idle(1);
				return;
			}
		throw new AssertionError("no entry " + text);
	}

	/** The first view of this class in the tree, with this text unless text is null. */
	private static <T extends TextView> T view(View v, Class<T> c, String text) {
		if (c.isInstance(v) && (text == null || text.equalsIgnoreCase(((TextView) v).getText().toString()))) return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = view(((ViewGroup) v).getChildAt(i), c, text);
				if (found != null) return found;
			}
		return null;
	}

	/** The texts of every row of a list screen, as its adapter shows them. */
	private static String rows(TrackedListActivity screen) {
		StringBuilder texts = new StringBuilder();
		ListAdapter a = screen.getListView().getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, screen.getListView());
			screen.addContentView(row, new ViewGroup.LayoutParams(1, 1));
			AppHost.collect(row, texts);
		}
		return texts.toString();
	}

	@Test
	public void listShowsBothTracksOfTheLogFolder() throws Exception {
		GPSService service = start("0");
		write("2024-05-01_100000_Morning.gpx", gpx(48.1));
		appGpx(service, "2024-05-02_100000_Evening.gpx", 48.2, 250);
		String list = rows(open());
		assertTrue(list, list.contains("Morning") && list.contains("Evening"));
		assertTrue(list, list.contains("27.69 km")); // from the summary at the end of the app's own file
	}

	@Test
	public void renameRenamesTheFilesAndRewritesTheSummaryInPlace() throws Exception {
		GPSService service = start("0");
		appGpx(service, "2024-05-01_100000_Morning.gpx", 48.1, 5);
		FileSelect fs = open();
		tap(fs, "Morning");
		choose(fs.getString(R.string.edit));
		Dialog d = AppHost.topDialog();
		view(d.getWindow().getDecorView(), EditText.class, "Morning").setText("Sunrise");
		java.util.List<View> fields = AppHost.views(d.getWindow().getDecorView(), EditText.class, new java.util.ArrayList<>());
		((EditText) fields.get(1)).setText("Zürich");
		((EditText) fields.get(2)).setText("Genève");
		view(d.getWindow().getDecorView(), Button.class, fs.getString(R.string.change)).performClick();
		AppHost.idle(1);

		File dir = Prefs.currentLogDir();
		assertFalse(new File(dir, "2024-05-01_100000_Morning.gpx").exists());
		String renamed = read(new File(dir, "2024-05-01_100000_Sunrise.gpx"));
		assertEquals(renamed, 1, renamed.split("<!-- Summary -->", -1).length - 1);
		assertTrue(renamed, renamed.contains("</gpx>\n<!-- Summary -->\n") && renamed.contains("<!-- Name: Sunrise -->"));
		assertTrue(renamed, renamed.contains("<!-- FromCity: Zürich ToCity: Genève -->"));
		assertTrue(rows(fs).contains("Sunrise"));
	}

	@Test
	public void moveToANewFolderAndDeleteChangeTheFiles() throws Exception {
		start("0");
		File dir = Prefs.currentLogDir();
		write("2024-05-01_100000_Morning.gpx", gpx(48.1));
		write("2024-05-02_100000_Evening.gpx", gpx(48.2));
		FileSelect fs = open();
		fs.onOptionsItemSelected(new RoboMenuItem(R.string.Folder));
		choose(fs.getString(R.string.new_folder));
		view(alert().getWindow().getDecorView(), EditText.class, null).setText("Trips");
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(1);
		assertTrue(new File(Prefs.getStorageDir(), "Trips").isDirectory());

		tap(fs, dir.getName());
		tap(fs, "Morning");
		choose(fs.getString(R.string.move_to));
		choose("Trips");
		assertTrue(new File(Prefs.getStorageDir(), "Trips/2024-05-01_100000_Morning.gpx").exists());
		assertFalse(new File(dir, "2024-05-01_100000_Morning.gpx").exists());

		tap(fs, "Evening");
		choose(fs.getString(R.string.delete));
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(1);
		assertFalse(new File(dir, "2024-05-02_100000_Evening.gpx").exists());
		assertFalse(rows(fs).contains("Evening"));
	}

	@Test
	public void gpxExportedAsKmlAndCsvHoldsItsPoints() throws Exception {
		start("2");
		write("2024-05-01_100000_Morning.gpx", gpx(48.1));
		FileSelect fs = open();
		File picked = new File(Prefs.getStorageDir().getParentFile(), "picked");
		for (String format : new String[] {"KML", "CSV"}) {
			tap(fs, "Morning");
			choose("Export");
			choose(format);
			Intent picker = shadowOf(fs).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
			shadowOf(fs).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			String text = read(picked);
			for (int i = 0; i < 5; i++) assertTrue(format + ": " + text, text.contains(String.format(Locale.US, "48.10%d", i)));
		}
	}

	@Test
	public void csvOnlyTrackAsOverlayIsRefusedWithoutClosingTheList() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("prefs_as_overlay", true).putBoolean("prefs_use_maps_activtiy", false).commit();
		start("3");
		write("2024-05-01_100000_Morning.csv", "Lat,Lng\n48.1,11.5\n");
		FileSelect fs = open();
		tap(fs, "Morning");
		choose("As Overlay [NA]");
		assertTrue(rows(fs).contains("Morning"));
	}

	@Test
	public void segmentSummaryShowsDistanceAndTimesOfTheFile() throws Exception {
		GPSService service = start("0");
		appGpx(service, "2024-05-01_100000_Morning.gpx", 48.1, 5);
		FileSelect fs = open();
		tap(fs, "Morning");
		choose("Segment summary");
		Intent next = shadowOf(fs).getNextStartedActivityForResult().intent;
		SegmentSummary summary = Robolectric.buildActivity(SegmentSummary.class, next).setup().get();
		AppHost.idle(1);
		String text = rows(summary);
		String segments = text.substring(text.indexOf("Segments"));
		// the whole track, then its one segment
		assertTrue(text, text.contains("0.44 km") && text.contains("00:04:00") && text.contains("2024-05-01T10:00:00Z"));
		assertTrue(segments, segments.contains("0.44 km") && segments.contains("0:04:00") && segments.contains("6.7 km/h"));
	}

	@Test
	public void chartOfATrackShowsItsTabsAndTheElevationLine() throws Exception {
		GPSService service = start("2");
		appGpx(service, "2024-05-01_100000_Morning.gpx", 48.1, 5);
		FileSelect fs = open();
		tap(fs, "Morning");
		choose("Chart");
		com.torreza.race.charts.XYChartBuilder chart = Robolectric.buildActivity(com.torreza.race.charts.XYChartBuilder.class,
				shadowOf(fs).getNextStartedActivity()).setup().get();
		AppHost.idle(2);
		assertEquals(3, chart.getTabHost().getTabWidget().getTabCount());
		assertTrue(chart.findViewById(R.id.chart).isShown());
		assertFalse(chart.findViewById(R.id.chart2).isShown());
		org.achartengine.model.XYSeries line = org.robolectric.util.ReflectionHelpers.getField(chart, "elevationSeries");
		assertEquals(5, line.getItemCount());
	}

	@Test
	public void openWithHandsAContentUriTheResolverReads() throws Exception {
		start("0");
		File track = write("2024-05-01_100000_Morning.gpx", gpx(48.1));
		FileSelect fs = open();
		tap(fs, "Morning");
		choose(fs.getString(R.string.open_with));
		Intent view = shadowOf(fs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("content", view.getData().getScheme());
		byte[] shared = fs.getContentResolver().openInputStream(view.getData()).readAllBytes();
		assertEquals(read(track), new String(shared, "UTF-8"));
	}

	@Test
	public void convertedTrackKeepsTheLoggedTimes() throws Exception {
		GPSService service = start("2");
		File gpx = appGpx(service, "2024-05-01_100000_Morning.gpx", 48.1, 5);
		String kml = gpx.getPath().replace(".gpx", ".kml");
		service.writeKml(service.trackPoints, service.waypoints, kml, "Morning", "", "", "", "", "", "", "", "", "", "", "", "", "", false, "");
		FileSelect fs = open();
		tap(fs, "Morning");
		choose("Convert");
		String csv = read(new File(gpx.getPath().replace(".gpx", ".csv")));
		assertTrue(csv, csv.contains("2024-05-01T10:00:00") && csv.contains("2024-05-01T10:04:00"));
	}

	@Test
	public void fileThatIsNoTrackIsRefusedOnConvert() throws Exception {
		start("2");
		write("2024-05-03_100000_Notes.kml", "Shopping list: bread, milk\n");
		FileSelect fs = open();
		tap(fs, "Notes");
		choose("Convert");
		StringBuilder texts = new StringBuilder();
		AppHost.collect(alert().getWindow().getDecorView(), texts);
		assertTrue(texts.toString(), texts.toString().contains("Failed to convert and create missing formats!"));
		assertFalse(new File(Prefs.currentLogDir(), "2024-05-03_100000_Notes.gpx").exists());
	}

	@Test
	public void kmlTrackWithoutAltitudesIsRead() throws Exception {
		GPSService service = start("2");
		File kml = write("2024-05-04_100000_Walk.kml", "<?xml version=\"1.0\"?>\n<kml><Document><Placemark><LineString><coordinates>\n"
				+ "11.5,48.1\n11.5,48.101\n11.5,48.102\n</coordinates></LineString></Placemark></Document></kml>\n");
		service.readTrack(kml.getPath());
		assertEquals(3, service.trackPoints.size());
	}
}
