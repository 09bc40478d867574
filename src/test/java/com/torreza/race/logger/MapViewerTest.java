package com.torreza.race.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewerTest {

	@Test
	public void gpxTrackOpenedInTheLegacyViewerIsDrawnOnTheMap() throws Exception {
		GPS gps = AppHost.startApp();
		String track = MapViewerV2Test.writeTrack().getPath();
		AppConfig.flagO = true; // the edition that offers the legacy map types 0-4
		new ThemeDialog().openMap(0, track, gps);
		AppConfig.flagO = false;
		MapViewer viewer = MapViewerV2Test.follow(gps, MapViewer.class);

		// A fix in the middle of the track, then "current position" from the viewer's menu.
		AppHost.fix(viewer, 48.11, 11.51, Double.NaN, 3);
		AppHost.idle(2);
		viewer.handleDialogChoice(4);
		AppHost.idle(1);

		View map = viewer.activeMapView;
		Bitmap picture = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(picture));
		int trackColor = Prefs.getTrackColorScreen(viewer.service.trackName, false), pixels = 0;
		for (int x = 0; x < picture.getWidth(); x++)
			for (int y = 0; y < picture.getHeight(); y++)
				if (picture.getPixel(x, y) == trackColor) pixels++;
		assertTrue("track pixels: " + pixels, pixels > 200);
		// the panel shows the loaded track, not the (empty) live figures
		assertEquals(AppConfig.formatDistance(viewer.service.loadedLength), viewer.distanceText.getText().toString());
		assertTrue(viewer.service.loadedLength > 1000);
	}

	@Test
	public void theLiveLegacyViewerShowsTheMovingTimeBetweenTheLoggedFixes() throws Exception {
		GPS gps = AppHost.startApp();
		gps.gpsService.startLogging("live", "Tracks", "default", true, false, false, false, null);
		MapViewer viewer = org.robolectric.Robolectric.buildActivity(MapViewer.class, new android.content.Intent(gps, MapViewer.class).putExtra("newMapMode", 0)).setup().get();
		AppHost.idle(2);
		AppHost.fix(viewer, 48.1, 11.5, Double.NaN, 3);
		AppHost.idle(1);
		Thread.sleep(2100);
		AppHost.fix(viewer, 48.101, 11.5, Double.NaN, 3);
		AppHost.idle(2);
		assertEquals("00:00:02", viewer.movingTimeText.getText().toString());
	}

	@Test
	public void theLegacyViewersSearchMovesItsMapToTheFoundPlace() throws Exception {
		AppHost.Geocoding.give("Marienplatz|Marienplatz 1, 80331 Munich|48.1374|11.5755");
		GPS gps = AppHost.startApp();
		MapViewer viewer = org.robolectric.Robolectric.buildActivity(MapViewer.class, new android.content.Intent(gps, MapViewer.class).putExtra("newMapMode", 0)).setup().get();
		AppHost.idle(2);
		Prefs.prefs_auto_follow = 0; // the map stays where it is moved
		viewer.handleDialogChoice(5); // Search
		MapViewerV2Test.search(viewer, "Marienplatz");
		assertEquals("Showing Marienplatz", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(48137400, viewer.mainMapView.getMapCenter().getLatitudeE6());
	}
}
