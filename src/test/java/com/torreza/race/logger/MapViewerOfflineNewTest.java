package com.torreza.race.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.reader.MapFile;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapViewerOfflineNewTest {

	@Test
	public void gpxTrackOpenedOnTheBundledOfflineMapIsInTheTrackLayer() throws Exception {
		GPS gps = AppHost.startApp();
		String track = MapViewerV2Test.writeTrack().getPath();
		// The service's start wrote the bundled overview map, joined from its two raw parts, and chose it.
		assertEquals("WorldOverview.map", Prefs.prefs_offline_map);
		new MapFile(new File(Prefs.getMapsDir(), "WorldOverview.map")).close();

		new ThemeDialog().openMap(20, track, gps);
		MapViewerOfflineNew viewer = MapViewerV2Test.follow(gps, MapViewerOfflineNew.class);
		assertTrue(viewer.mapOverlays.contains(viewer.mapFragment.offlineLayer));
		assertTrue(viewer.mapOverlays.contains(viewer.trackLine));
		assertEquals("[" + new LatLong(48.1, 11.5) + ", " + new LatLong(48.11, 11.51) + ", " + new LatLong(48.12, 11.52) + "]",
				viewer.trackLine.getLatLongs().toString());
		assertEquals("2.67 km", viewer.lengthText.getText().toString()); // the track panel shows the file's length
	}

	@Test
	public void theOfflineViewersSearchCentresTheMapOnTheFoundPlaceAndItsRedrawsKeepIt() throws Exception {
		AppHost.Geocoding.give("Marienplatz|Marienplatz 1, 80331 Munich|48.1374|11.5755");
		GPS gps = AppHost.startApp();
		new ThemeDialog().openMap(20, MapViewerV2Test.writeTrack().getPath(), gps);
		MapViewerOfflineNew viewer = MapViewerV2Test.follow(gps, MapViewerOfflineNew.class);
		Prefs.prefs_auto_follow = 0; // Follow off
		viewer.handleMenuAction(6); // Search
		MapViewerV2Test.search(viewer, "Marienplatz");
		AppHost.idle(2); // the viewer's update loop redraws the track each second
		assertEquals("Showing Marienplatz", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(new LatLong(48.1374, 11.5755), viewer.mapView.getModel().mapViewPosition.getCenter());
	}

	@Test
	public void geofencesOnWithoutAFenceLeaveTheTrackRedrawing() throws Exception {
		android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putString("prefs_geofences", "1").commit();
		GPS gps = AppHost.startApp();
		AppHost.fix(gps, 48.1, 11.5, 500, 5);
		new ThemeDialog().openMap(20, MapViewerV2Test.writeTrack().getPath(), gps);
		MapViewerOfflineNew viewer = MapViewerV2Test.follow(gps, MapViewerOfflineNew.class);
		AppHost.idle(2); // the viewer's update loop redraws the track each second
		assertTrue(viewer.mapOverlays.contains(viewer.trackLine));
	}
}
