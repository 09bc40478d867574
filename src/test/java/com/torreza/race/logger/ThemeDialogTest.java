package com.torreza.race.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ThemeDialogTest {

	/** Opens the viewer's map type dialog and picks the entry with that label. */
	private static void pickMapType(MapViewerV2 viewer, String label) {
		viewer.handleMenuAction(R.string.SatView);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter types = dialog.getListView().getAdapter();
		int row = 0;
		while (!label.equals(String.valueOf(types.getItem(row)))) row++;
		shadowOf(dialog).clickOnItem(row);
		AppHost.idle(1);
	}

	@Test
	public void mapTypePickedInTheDialogOpensTheViewerItNames() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("prefs_use_offline_maps", true).commit();
		GPS gps = AppHost.startApp();
		gps.handleMenuItem(R.string.MapView);
		MapViewerV2 viewer = MapViewerV2Test.follow(gps, MapViewerV2.class);

		// A Google type stays in this viewer.
		pickMapType(viewer, "Google v2 Sat");
		assertFalse(viewer.isFinishing());
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, viewer.googleMap.getMapType());

		// The offline map is another viewer: this one hands the choice back and the main screen opens it.
		pickMapType(viewer, "Mapsforge");
		MapViewerV2Test.returnResult(gps, viewer);
		MapViewerOfflineNew offline = MapViewerV2Test.follow(gps, MapViewerOfflineNew.class);
		assertEquals("live", offline.kmlPath);
		assertEquals(20, Prefs.prefs_map);
	}

	@Test
	public void offlineMapThatIsGoneFallsBackToTheGoogleViewer() throws Exception {
		GPS gps = AppHost.startApp();
		Prefs.prefs_offline_map = "Gone.map";
		new ThemeDialog().openMap(20, "live", gps);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(1);
		MapViewerV2Test.follow(gps, MapViewerV2.class);
	}
}
