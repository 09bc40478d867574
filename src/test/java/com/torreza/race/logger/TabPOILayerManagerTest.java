package com.torreza.race.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class TabPOILayerManagerTest {


	static void fix(android.content.Context c, double lat, double lon) {
		AppHost.fix(c, lat, lon, Double.NaN, 3);
		AppHost.idle(2);
	}

	static void mark(GPS gps, String name) {
		mark(gps, name, 0);
	}

	/** GPS's "Mark": the name, saved as POI + Place (0), POI (1) or Place (2). */
	static void mark(GPS gps, String name, int mode) {
		gps.onOptionsItemSelected(new RoboMenuItem(R.string.Mark));
		AppHost.idle(2);
		Dialog d = AppHost.dialog("New POI", gps);
		field(d.getWindow().getDecorView(), "Name").setText(name);
		((android.widget.Spinner) AppHost.find(d.getWindow().getDecorView(), "POI + Place", gps).getParent()).setSelection(mode);
		AppHost.find(d.getWindow().getDecorView(), "Mark", gps).performClick();
		AppHost.idle(1);
	}

	/** The editable field with the hint. */
	static EditText field(android.view.View v, String hint) {
		if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint()))) return (EditText) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				EditText found = field(((android.view.ViewGroup) v).getChildAt(i), hint);
				if (found != null) return found;
			}
		return null;
	}

	/** The POI manager, started as the map's "Show POI" starts it. */
	static TabPOILayerManager poiManager(GPS gps) {
		TabPOILayerManager manager = Robolectric.buildActivity(TabPOILayerManager.class, new android.content.Intent(gps, TabPOILayerManager.class)).setup().get();
		AppHost.idle(2);
		return manager;
	}

	/** The POI names the manager's list shows. */
	static java.util.List<Object> listed(TabPOILayerManager manager) {
		java.util.List<Object> names = new java.util.ArrayList<Object>();
		android.widget.Adapter adapter = manager.poiListView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof java.util.Map) names.add(((java.util.Map<?, ?>) adapter.getItem(i)).get("text_poi_name"));
		return names;
	}

	/** Taps the row of the POI and picks the action from its menu. */
	static void act(TabPOILayerManager manager, String poi, String action) {
		android.widget.ListView list = manager.poiListView;
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof java.util.Map && poi.equals(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("text_poi_name"))) row = i;
		assertTrue(poi + " not listed", row >= 0);
		list.performItemClick(null, row, row);
		AppHost.idle(1);
		android.app.AlertDialog menu = (android.app.AlertDialog) AppHost.topDialog();
		assertEquals("POI: " + poi, String.valueOf(shadowOf(menu).getTitle()));
		CharSequence[] items = shadowOf(menu).getItems();
		for (int i = 0; i < items.length; i++)
			if (action.contentEquals(items[i])) {
				shadowOf(menu).clickOnItem(i);
				AppHost.idle(1);
				return;
			}
		throw new AssertionError("no action " + action);
	}

	static String poiFile() throws Exception {
		return new String(java.nio.file.Files.readAllBytes(new java.io.File(Prefs.getStorageDir(), "poi.kml").toPath()));
	}

	@Test
	public void aLongPressOnTheAltitudeBeforeAFixLeavesTheMarkDialogOpen() throws Exception {
		GPS gps = AppHost.startApp();
		gps.onOptionsItemSelected(new RoboMenuItem(R.string.Mark));
		AppHost.idle(2);
		Dialog d = AppHost.dialog("Convert", gps);
		assertTrue(field(d.getWindow().getDecorView(), "Altitude").performLongClick());
		assertTrue(d.isShowing());
	}

	@Test
	public void markedPositionsAreListedAndSurviveARestart() throws Exception {
		GPS gps = AppHost.startApp();
		fix(gps, 48.1, 11.5);
		mark(gps, "Home");
		fix(gps, 48.2, 11.6);
		mark(gps, "Work");
		assertTrue(listed(poiManager(gps)).containsAll(java.util.Arrays.asList("Home", "Work")));

		// A new service reads the POI file again.
		AppHost.startService();
		java.util.List<Object> listed = listed(poiManager(Robolectric.buildActivity(GPS.class).setup().get()));
		assertTrue(listed.toString(), listed.containsAll(java.util.Arrays.asList("Home", "Work")));
	}

	@Test
	public void sendAttachesThePoiFile() throws Exception {
		TabPOILayerManager manager = poiManager(AppHost.startApp());
		manager.onOptionsItemSelected(new RoboMenuItem(R.string.Send));
		android.content.Intent mail = shadowOf((android.app.Activity) manager).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
		java.util.ArrayList<android.net.Uri> files = mail.getParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM);
		assertEquals(new java.io.File(Prefs.getStorageDir(), "poi.kml").getPath(), files.get(0).getPath());
	}

	@Test
	public void editingAPoiRenamesIt() throws Exception {
		GPS gps = AppHost.startApp();
		fix(gps, 48.1, 11.5);
		mark(gps, "Home");
		TabPOILayerManager manager = poiManager(gps);
		act(manager, "Home", "Edit");
		Dialog edit = AppHost.dialog("Mark", manager);
		field(edit.getWindow().getDecorView(), "Name").setText("Cabin");
		AppHost.find(edit.getWindow().getDecorView(), "Mark", manager).performClick();
		AppHost.idle(1);
		manager = poiManager(gps);
		assertTrue(listed(manager).toString(), listed(manager).contains("Cabin"));
		assertFalse(listed(manager).toString(), listed(manager).contains("Home"));
		assertTrue(poiFile().contains("Cabin"));
		assertFalse(poiFile().contains("Home"));
	}

	@Test
	public void deletingAPoiRemovesIt() throws Exception {
		GPS gps = AppHost.startApp();
		fix(gps, 48.1, 11.5);
		mark(gps, "Home", 1);
		fix(gps, 48.2, 11.6);
		mark(gps, "Work", 1);
		TabPOILayerManager manager = poiManager(gps);
		act(manager, "Home", "Delete");
		android.app.AlertDialog confirm = (android.app.AlertDialog) AppHost.topDialog();
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(1);
		assertTrue(listed(manager).contains("Work"));
		assertFalse(listed(manager).toString(), listed(manager).contains("Home"));
		assertFalse(poiFile().contains("Home"));
	}

	@Test
	public void getAddressOfAPoiShowsTheAddressOfTheNearestPlace() throws Exception {
		AppHost.Geocoding.give("Alexanderplatz|Alexanderplatz 1, 10178 Berlin|52.5219|13.4132;Pariser Platz|Pariser Platz 1, 10117 Berlin|52.5163|13.3779");
		TabPOILayerManager manager = poiManager(AppHost.startApp());
		act(manager, "Brandenburg Gate", "Get address");
		android.app.AlertDialog address = (android.app.AlertDialog) AppHost.topDialog();
		assertEquals("Pariser Platz 1, 10117 Berlin", String.valueOf(shadowOf(address).getMessage()));
	}

	@Test
	public void aUserPoiFromAFileIsNotDeleted() throws Exception {
		GPS gps = AppHost.startApp();
		TabPOILayerManager manager = poiManager(gps);
		act(manager, "Brandenburg Gate", "Delete");
		android.app.AlertDialog notice = (android.app.AlertDialog) AppHost.topDialog();
		assertEquals(manager.getString(R.string.only_mainNtrack_poi_can), String.valueOf(shadowOf(notice).getMessage()));
		notice.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(1);
		assertTrue(listed(poiManager(gps)).contains("Brandenburg Gate"));
	}

	@Test
	public void aPlaceTypedBeforeAnyFixIsListed() throws Exception {
		GPS gps = AppHost.startApp();
		GPSTest.licenceDialog(gps); // its answer closes the dialog open before it
		gps.onOptionsItemSelected(new RoboMenuItem(R.string.Mark));
		AppHost.idle(2);
		android.view.View d = AppHost.dialog("POI + Place", gps).getWindow().getDecorView(); // "New POI [+]": no fix yet
		field(d, "Name").setText("Summit");
		field(d, "Latitude").setText("47.42");
		field(d, "Longitude").setText("10.98");
		field(d, "Altitude").setText("2962");
		AppHost.find(d, "Mark", gps).performClick();
		AppHost.idle(1);
		fix(gps, 48.1, 11.5);
		TabPOILayerManager manager = poiManager(gps);
		java.util.Map<?, ?> main = (java.util.Map<?, ?>) manager.poiListView.getAdapter().getItem(1); // POI + Place: main and track POI
		assertEquals("Summit", main.get("text_poi_name"));
		assertEquals(AppConfig.formatDistanceAlt(AppConfig.haversineDistance(47.42, 10.98, 48.1, 11.5, "meter")), main.get("text_distance"));
	}

	@Test
	public void theListsShowOneAtATimeUnderTheirTabsWithTheExampleFilesNames() throws Exception {
		TabPOILayerManager manager = poiManager(AppHost.startApp());
		assertEquals(2, manager.getTabHost().getTabWidget().getTabCount());
		assertTrue(manager.poiListView.isShown());
		assertFalse(manager.layerListView.isShown());
		assertTrue(listed(manager).containsAll(java.util.Arrays.asList("Eiffel Tower", "Colosseum"))); // example.csv
	}

	@Test
	public void aPoiWithoutANameIsSavedNameless() throws Exception {
		GPS gps = AppHost.startApp();
		fix(gps, 48.1, 11.5);
		mark(gps, "", 1);
		assertTrue(poiFile(), poiFile().contains("<name></name>"));
		assertEquals("", listed(poiManager(gps)).get(0));
	}

	/** A main POI "Gate" marked at a fix, its geofence dialog open with a radius of 100 m. */
	private static android.app.AlertDialog fenceAtGate(GPS gps) {
		fix(gps, 48.1, 11.5);
		mark(gps, "Gate", 1);
		act(poiManager(gps), "Gate", "Geofence");
		android.app.AlertDialog fence = (android.app.AlertDialog) AppHost.topDialog();
		((EditText) fence.findViewById(R.id.pars_radius)).setText("100");
		return fence;
	}

	@Test
	public void aGeofenceOnAPoiRunsItsCommandWhenAFixEntersIt() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("prefs_geofences", "2").commit();
		GPS gps = AppHost.startApp();
		android.app.AlertDialog fence = fenceAtGate(gps);
		((android.widget.Spinner) fence.findViewById(R.id.actions_spinner_enter)).setSelection(com.torreza.ConfigLists.commands.indexOf("StartLog"));
		AppHost.idle(1);
		((EditText) fence.findViewById(R.id.pars_edittext_enter)).setText("fence");
		fence.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(1);

		// The service registers the POIs' geofences when it connects to Play Services: at its start.
		android.app.Application app = RuntimeEnvironment.getApplication();
		GPSService service = AppHost.startService();
		AppHost.idle(2);
		while (shadowOf(app).getNextStartedService() != null);
		fix(gps, 48.2, 11.6);
		fix(gps, 48.1003, 11.5);
		android.content.Intent transition = shadowOf(app).getNextStartedService();
		assertEquals(com.torreza.geofence.GeofenceTransitionsIntentService.class.getName(), transition.getComponent().getClassName());
		AppHost.deliver(gps, transition);
		android.content.Intent command = null;
		for (int i = 0; i < 100 && command == null; i++) {
			Thread.sleep(20); // IntentService's own thread
			command = shadowOf(app).getNextStartedService();
		}
		assertEquals("StartLog fence", command.getAction());
		assertFalse(service.logging);
		AppHost.deliver(gps, command);
		AppHost.idle(2);
		assertTrue(service.logging);
		assertTrue(service.logFilePath, service.logFilePath.endsWith("fence"));
	}

	@Test
	public void geofencesSwitchedOffAfterOneWasAddedRunNoCommand() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("prefs_geofences", "2").commit();
		GPS gps = AppHost.startApp();
		android.app.AlertDialog fence = fenceAtGate(gps);
		fence.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(1);
		android.app.Application app = RuntimeEnvironment.getApplication();
		GPSService service = AppHost.startService(); // adds the fence when it connects
		AppHost.idle(2);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefs_geofences", "0").commit();
		service.reloadSettings();
		AppHost.idle(1);
		while (shadowOf(app).getNextStartedService() != null);
		fix(gps, 48.2, 11.6);
		fix(gps, 48.1003, 11.5);
		assertEquals(null, shadowOf(app).getNextStartedService());
	}
}
