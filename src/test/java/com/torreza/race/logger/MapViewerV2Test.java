package com.torreza.race.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapViewerV2Test {

	/** The app as its user finds it: service running, main screen up, permissions granted. */

	/** A three-point GPX track in the log folder. */
	public static File writeTrack() throws Exception {
		File gpx = new File(Prefs.currentLogDir(), "trip.gpx");
		try (FileWriter w = new FileWriter(gpx)) {
			w.write("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>trip</name><trkseg>");
			for (int i = 0; i < 3; i++)
				w.write("<trkpt lat=\"48.1" + i + "\" lon=\"11.5" + i + "\"><ele>500</ele><time>2024-05-01T10:0" + i + ":00Z</time></trkpt>");
			w.write("</trkseg></trk></gpx>");
		}
		return gpx;
	}

	/** The activity that the caller started for a result, brought up as Android would. */
	public static <T extends android.app.Activity> T follow(android.app.Activity caller, Class<T> expected) {
		Intent next = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(expected.getName(), next.getComponent().getClassName());
		T started = Robolectric.buildActivity(expected, next).setup().get();
		AppHost.idle(2);
		return started;
	}

	/** Android hands the finished activity's result back to its caller. */
	public static void returnResult(android.app.Activity caller, android.app.Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		AppHost.idle(1);
	}

	/** Types the text in the open search dialog and presses its Search. */
	static void search(android.app.Activity screen, String text) {
		android.view.View d = AppHost.topDialog().getWindow().getDecorView();
		((android.widget.EditText) AppHost.views(d, android.widget.EditText.class, new ArrayList<>()).get(0)).setText(text);
		AppHost.find(d, "Search", screen).performClick();
		AppHost.idle(1);
	}

	@Test
	public void gpxTrackViewedFromTheTrackListShowsOnTheMap() throws Exception {
		GPS gps = AppHost.startApp();
		writeTrack();

		gps.handleMenuItem(R.string.OpenMap);
		FileSelect list = follow(gps, FileSelect.class);
		ListView rows = list.getListView();
		int row = 0;
		while (!String.valueOf(rows.getAdapter().getItem(row)).contains("text_name=trip,")) row++;
		rows.performItemClick(null, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // view
		returnResult(gps, list);

		MapViewerV2 viewer = follow(gps, MapViewerV2.class);
		List<String> line = new ArrayList<String>();
		for (Polyline p : viewer.googleMap.polylines)
			if (p.getPoints().size() > 1)
				for (LatLng ll : p.getPoints()) line.add(ll.latitude + "," + ll.longitude);
		assertEquals("[48.1,11.5, 48.11,11.51, 48.12,11.52]", line.toString());
		List<String> flags = new ArrayList<String>();
		for (Marker m : viewer.googleMap.markers) flags.add(m.getTitle() + " " + m.getPosition().latitude);
		assertTrue(flags.toString(), flags.contains("Start 48.1") && flags.contains("Stop 48.12"));
	}

	@Test
	public void theMapOpenedDuringAKmlAndGpxLogShowsTheLogsFigures() throws Exception {
		GPS gps = AppHost.startApp();
		gps.gpsService.startLogging("live", "Tracks", "default", true, true, false, false, null);
		for (int i = 0; i < 3; i++) {
			AppHost.fix(gps, 48.1 + i / 100.0, 11.5, Double.NaN, 3);
			AppHost.idle(2);
		}
		gps.handleMenuItem(R.string.MapView);
		MapViewerV2 viewer = follow(gps, MapViewerV2.class);
		AppHost.idle(2);
		double segment = gps.gpsService.currentSegment.distance; // the log's distance (no pause yet)
		assertTrue(segment > 1000);
		assertEquals(AppConfig.formatDistanceMetric(segment), viewer.sizeText2.getText().toString());

		// after the stop the panel keeps the finished log's figures
		double length = gps.gpsService.totalDistance;
		gps.gpsService.stopLogging();
		AppHost.idle(2);
		assertEquals(AppConfig.formatDistanceMetric(length), viewer.sizeText.getText().toString());
		assertEquals(AppConfig.formatDistanceMetric(segment), viewer.sizeText2.getText().toString());
		assertTrue(viewer.durationText.getText().length() > 0);
	}

	@Test
	public void aPoiLayerHiddenInThePoiManagerLeavesTheMapAndItsShowHideTick() throws Exception {
		GPS gps = AppHost.startApp();
		TabPOILayerManagerTest.fix(gps, 48.1, 11.5);
		TabPOILayerManagerTest.mark(gps, "Home", 1);
		gps.handleMenuItem(R.string.MapView);
		MapViewerV2 viewer = follow(gps, MapViewerV2.class);
		List<String> titles = new ArrayList<String>();
		for (Marker m : viewer.googleMap.markers) titles.add(m.getTitle());
		assertTrue(titles.toString(), titles.contains("Home"));
		TabPOILayerManager manager = TabPOILayerManagerTest.poiManager(gps);
		ListView layers = manager.layerListView;
		for (int row = 0; row < layers.getAdapter().getCount(); row++) {
			android.view.View v = layers.getAdapter().getView(row, null, layers);
			android.widget.CheckBox box = v.findViewById(R.id.CheckBox_POI);
			if (box != null && "Main POIs".contentEquals(box.getText())) layers.performItemClick(v, row, row);
		}
		viewer.mapManager.refresh(); // the viewer redraws its map
		AppHost.idle(2);
		for (Marker m : viewer.googleMap.markers) assertTrue(m.getTitle(), !"Home".equals(m.getTitle()));
		viewer.handleMenuAction(R.string.ShowHide);
		android.app.AlertDialog dialog = (android.app.AlertDialog) AppHost.topDialog();
		AppHost.idle(1);
		assertTrue(String.valueOf(viewer.gpsService.showMainPois), !dialog.getListView().isItemChecked(1)); // Main POI
		assertTrue(dialog.getListView().isItemChecked(2)); // User POI
	}

	@Test
	public void poisGeneratedAlongATrackAreItsTrackPois() throws Exception {
		GPS gps = AppHost.startApp();
		AppConfig.showGenPoisDialog(gps, writeTrack().getPath(), new android.os.Handler(), new Thread());
		AppHost.idle(1);
		android.view.View d = AppHost.dialog("Generate POIs", gps).getWindow().getDecorView();
		TabPOILayerManagerTest.field(d, "Every").setText("1"); // minute
		AppHost.find(d, gps.getString(R.string.ok), gps).performClick();
		AppHost.idle(1);
		assertTrue(gps.gpsService.trackPois.size() > 0);
		assertTrue(TabPOILayerManagerTest.listed(TabPOILayerManagerTest.poiManager(gps)).contains(gps.gpsService.trackPois.get(0).name));
	}

	/** A GPX track of points given as "lat hh:mm:ss" (lon 11.5). */
	static String track(String name, String... points) throws Exception {
		File gpx = new File(Prefs.currentLogDir(), name + ".gpx");
		try (FileWriter w = new FileWriter(gpx)) {
			w.write("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg>");
			for (String p : points)
				w.write("<trkpt lat=\"" + p.split(" ")[0] + "\" lon=\"11.5\"><time>2024-05-01T" + p.split(" ")[1] + "Z</time></trkpt>");
			w.write("</trkseg></trk></gpx>");
		}
		return gpx.getPath();
	}

	/** Generate POIs: the unit's place in its list, the size, and whether the current track is split. */
	static void generate(GPS gps, String track, int unit, String every, boolean current) {
		AppConfig.showGenPoisDialog(gps, track, new android.os.Handler(), new Thread());
		AppHost.idle(1);
		android.view.View d = AppHost.dialog("Generate POIs", gps).getWindow().getDecorView();
		((android.widget.Spinner) AppHost.find(d, "Minutes", gps).getParent()).setSelection(unit);
		TabPOILayerManagerTest.field(d, "Every").setText(every);
		if (current) AppHost.find(d, "Current track", gps).performClick();
		AppHost.find(d, gps.getString(R.string.ok), gps).performClick();
		AppHost.idle(1);
	}

	@Test
	public void aMinuteMarkLiesWhereTheTrackPassedTheMinute() throws Exception {
		GPS gps = AppHost.startApp();
		generate(gps, track("walk", "48.10 10:00:00", "48.13 10:01:30"), 0, "1", false);
		assertEquals(48.12, gps.gpsService.trackPois.get(0).latitude, 0.001); // even pace: 2/3 of the way
	}

	@Test
	public void aStopOfTheCurrentTrackBecomesAPoi() throws Exception {
		GPS gps = AppHost.startApp();
		gps.gpsService.readTrack(track("rest", "48.10 10:00:00", "48.10 10:00:10", "48.10 10:10:00", "48.11 10:11:00"));
		generate(gps, null, 5, "5", true); // mins stopped
		assertEquals("Stop 1: 0:10:50", gps.gpsService.trackPois.get(0).name);
	}

	@Test
	public void generatingPoisWithoutASizeKeepsTheDialogOpen() throws Exception {
		GPS gps = AppHost.startApp();
		AppConfig.showGenPoisDialog(gps, writeTrack().getPath(), new android.os.Handler(), new Thread());
		AppHost.idle(1);
		android.app.Dialog dialog = AppHost.dialog("Generate POIs", gps);
		TabPOILayerManagerTest.field(dialog.getWindow().getDecorView(), "Every").setText("");
		AppHost.find(dialog.getWindow().getDecorView(), gps.getString(R.string.ok), gps).performClick();
		AppHost.idle(1);
		assertTrue(dialog.isShowing());
	}

	@Test
	public void generatingPoisFromATrackCutShortShowsTheErrorOverTheScreenAndUsesItsPoints() throws Exception {
		GPS gps = AppHost.startApp();
		File gpx = new File(track("cut", "48.10 10:00:00", "48.11 10:01:00", "48.12 10:02:00")); // points without <ele>: the XML parser reads them
		String whole = new String(java.nio.file.Files.readAllBytes(gpx.toPath()), "UTF-8");
		try (FileWriter w = new FileWriter(gpx)) {
			w.write(whole.substring(0, whole.indexOf("</trkseg>"))); // as a copy cut short ends
		}
		generate(gps, gpx.getPath(), 0, "1", false);
		android.app.Dialog error = AppHost.dialog("Error", gps);
		android.content.Context over = error.getContext();
		while (over instanceof android.content.ContextWrapper && !(over instanceof android.app.Activity)) over = ((android.content.ContextWrapper) over).getBaseContext();
		assertEquals(gps, over); // over the screen: an application's context has no window for it
		assertEquals(3, gps.gpsService.trackPoints.size());
	}

	@Test
	public void aLongPressOnTheMapOpensThePointMenuWhoseMarkMarksThePressedPoint() throws Exception {
		GPS gps = AppHost.startApp();
		TabPOILayerManagerTest.fix(gps, 48.1, 11.5);
		gps.handleMenuItem(R.string.MapView);
		MapViewerV2 viewer = follow(gps, MapViewerV2.class);
		Prefs.prefs_auto_follow = 0; // the map stays where it is moved
		viewer.googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(
				new com.google.android.gms.maps.model.CameraPosition(new LatLng(48.2, 11.6), 15, 0, 0)));
		android.view.View map = org.robolectric.util.ReflectionHelpers.getField(viewer.googleMap, "view");
		AppHost.hold(map, map.getWidth() / 2f, map.getHeight() / 2f); // near the camera's target
		android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Get weather", String.valueOf(menu.getListView().getAdapter().getItem(2)));
		shadowOf(menu).clickOnItem(0); // Mark
		AppHost.idle(2);
		android.app.Dialog mark = AppHost.dialog("New POI", viewer);
		TabPOILayerManagerTest.field(mark.getWindow().getDecorView(), "Name").setText("Pressed");
		AppHost.find(mark.getWindow().getDecorView(), "Mark", viewer).performClick();
		AppHost.idle(1);
		com.torreza.race.logger.position.GeoPosition poi = viewer.gpsService.pois.get(viewer.gpsService.pois.size() - 1);
		assertEquals("Pressed", poi.name);
		assertEquals(48.2, poi.latitude, 0.01); // the fix lies at 48.1, 11.5
		assertEquals(11.6, poi.longitude, 0.01);
	}

	@Test
	public void theAddressSearchCentresTheMapOnTheFoundPlaceWhoseAddressThePointMenuGivesAndShares() throws Exception {
		AppHost.Geocoding.give("Damrak 1|Damrak 1, 1012 LG Amsterdam|52.3745|4.896;Marienplatz|Marienplatz 1, 80331 Munich|48.1374|11.5755");
		GPS gps = AppHost.startApp();
		gps.handleMenuItem(R.string.MapView);
		MapViewerV2 viewer = follow(gps, MapViewerV2.class);
		Prefs.prefs_auto_follow = 0; // the map stays where it is moved
		viewer.handleMenuAction(R.string.Search);
		search(viewer, "Nowhere Lane");
		assertEquals("No location found!", ShadowToast.getTextOfLatestToast());
		viewer.handleMenuAction(R.string.Search);
		search(viewer, "damrak");
		assertEquals("Showing Damrak 1", ShadowToast.getTextOfLatestToast());

		android.view.View map = org.robolectric.util.ReflectionHelpers.getField(viewer.googleMap, "view");
		AppHost.hold(map, map.getWidth() / 2f, map.getHeight() / 2f); // the camera's target
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Get address
		android.app.AlertDialog address = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Damrak 1, 1012 LG Amsterdam", String.valueOf(shadowOf(address).getMessage()));
		shadowOf(viewer).clearNextStartedActivities(); // the viewer's own start
		address.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick(); // Send / share
		AppHost.idle(1);
		Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\n\nDamrak 1, 1012 LG Amsterdam\n"));
	}
}
