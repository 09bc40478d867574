package com.torreza.race.logger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import places.PlacesServer;
import places.PlacesServer.Place;

@RunWith(RobolectricTestRunner.class)
public class PlacesSearchThreadTest {

	@Test
	public void placesSearchListsTheCategorysPlacesNearThePosition() throws Exception {
		PlacesServer server = new PlacesServer(Arrays.asList(
				new Place("Cafe Near", "Main St 1", 48.101, 11.501, "cafe", "food"),
				new Place("Bakery Near", "Main St 2", 48.102, 11.502, "bakery"),
				new Place("Cafe Far", "Elsewhere 9", 48.5, 11.9, "cafe")));
		GPSService.placesUrl = server.url();
		try {
			GPS gps = AppHost.startApp();
			TabPOILayerManagerTest.fix(gps, 48.1, 11.5);
			TabPOILayerManager manager = TabPOILayerManagerTest.poiManager(gps);
			List<Object> before = TabPOILayerManagerTest.listed(manager);
			int row = -1;
			for (int i = 0; i < manager.poiListView.getAdapter().getCount(); i++)
				if (manager.poiListView.getAdapter().getItem(i) instanceof java.util.Map
						&& "Search Places Online".equals(((java.util.Map<?, ?>) manager.poiListView.getAdapter().getItem(i)).get("text_poi_name"))) row = i;
			manager.poiListView.performItemClick(null, row, row);
			AppHost.idle(1);
			android.app.AlertDialog categories = (android.app.AlertDialog) AppHost.topDialog();
			shadowOf(categories).clickOnItem(Arrays.asList(shadowOf(categories).getItems()).indexOf("cafe"));
			for (int i = 0; i < 20 && TabPOILayerManagerTest.listed(manager).size() == before.size(); i++) {
				Thread.sleep(250);
				AppHost.idle(1);
			}
			List<Object> after = TabPOILayerManagerTest.listed(manager);
			after.removeAll(before);
			assertEquals(Arrays.asList("Cafe Near"), after);
		} finally {
			server.stop();
		}
	}
}
