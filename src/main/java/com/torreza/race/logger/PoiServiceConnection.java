/*
 * Binds the POI layer screen to the GPS service. On connection it stores the service and prepares
 * its POI layers and location, and on the first connection it builds every section of the POI list
 * and the layer list. Each connection then applies section visibility again, marks the manager
 * paused with a start pending, and schedules its unbind runnable 100 ms later. On disconnection
 * the service reference is cleared.
 */
package com.torreza.race.logger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;

import com.torreza.DebugLog;
import com.torreza.race.logger.position.AdvLocation;

final class PoiServiceConnection implements ServiceConnection {
  PoiServiceConnection(TabPOILayerManager parent) {
    layerManager = parent;
  }

  @Override
  public final void onServiceConnected(final ComponentName name,
      final IBinder binder) {
    // The binder is cast to ServiceBinder, and its service field becomes the reference shared
    // through the manager.
    layerManager.gpsService = ((ServiceBinder) binder).service;

    // Layers are initialized before they are updated, and both steps are skipped when the binder
    // carried no service.
    if (layerManager.gpsService != null) {
      layerManager.gpsService.initPoiLayers();
    }

    if (layerManager.gpsService != null) {
      layerManager.gpsService.updatePoiLayers();
    }

    DebugLog.logDebug(layerManager.logTag, "onServiceConnected");
    GPSService.onBind(layerManager.logTag);

    // The last known location is handed to the service when one exists.
    final AdvLocation l = AppConfig.getLastLocation();
    if (l != null) {
      layerManager.gpsService.setLocation((Location) l);
    }

    // Do not repeat.
    if (layerManager.poiListAdapter.getCount() == 0) {
      // An empty POI adapter marks the first connection, when every section and binder is created;
      // later connections only refresh.
      layerManager.refreshLists();

      layerManager.mainPoiAdapter.setViewBinder(
          new PoiTextBinder(layerManager));
      layerManager.poiListAdapter.addSection("Main POIs",
          layerManager.mainPoiAdapter);

      layerManager.userPoiListAdapter.setViewBinder(
          new PoiTextBinder(layerManager));
      layerManager.poiListAdapter.addSection("User POIs",
          layerManager.userPoiListAdapter);

      layerManager.trackPoiAdapter.setViewBinder(new
          PoiTextBinder(layerManager));
      layerManager.poiListAdapter.addSection("Track POIs",
          layerManager.trackPoiAdapter);

      layerManager.cityPoiAdapter.setViewBinder(new
          PoiTextBinder(layerManager));
      layerManager.poiListAdapter.addSection("City POIs",
          layerManager.cityPoiAdapter);

      layerManager.placesPoiListAdapter.setViewBinder(
          new PoiTextBinder(layerManager));
      layerManager.poiListAdapter.addSection("Places POIs",
          layerManager.placesPoiListAdapter);

      layerManager.poweredAdapter.setViewBinder(new
          NoOpViewBinder(layerManager));
      // The attribution section is added last and without a header, so it ends the POI list.
      layerManager.poiListAdapter.addSectionWithoutHeader(
          "Powered by Google", layerManager.poweredAdapter);

      layerManager.poiListView.setAdapter(layerManager.poiListAdapter);

      // Layer choice init:
      TabPOILayerManager.addCheckBoxEntry(layerManager.layerSelectAdapter,
          layerManager.layerSelectItems, "Track");
      TabPOILayerManager.addCheckBoxEntry(layerManager.layerSelectAdapter,
          layerManager.layerSelectItems, "Main POIs");
      TabPOILayerManager.addCheckBoxEntry(layerManager.layerSelectAdapter,
          layerManager.layerSelectItems, "User POIs");
      TabPOILayerManager.addCheckBoxEntry(layerManager.layerSelectAdapter,
          layerManager.layerSelectItems, "Track POIs");
      TabPOILayerManager.addCheckBoxEntry(layerManager.layerSelectAdapter,
          layerManager.layerSelectItems, "City POIs");
      TabPOILayerManager.addCheckBoxEntry(layerManager.layerSelectAdapter,
          layerManager.layerSelectItems, "Places POIs");

      // Saved user POI choices are loaded after the six built-in check box entries exist.
      layerManager.loadUserPoiSelection();

      layerManager.layerSelectAdapter.setViewBinder(
          new PoiCheckBinder(layerManager));
      // The layer list gets three sections: built-in layers, user POI files and places types.
      layerManager.layerListAdapter.addSection("Built in",
          layerManager.layerSelectAdapter);

      layerManager.userPoiAdapter.setViewBinder(new
          PoiCheckBinder(layerManager));
      layerManager.layerListAdapter.addSection(
          "User POIs (file selection)", layerManager.userPoiAdapter);

      layerManager.placesPoiAdapter.setViewBinder(new
          PoiCheckBinder(layerManager));
      layerManager.layerListAdapter.addSection(
          "Places POIs (type selection)", layerManager.placesPoiAdapter);

      layerManager.layerListView.setAdapter(layerManager.layerListAdapter);
    } else {
      // Later connections keep the existing sections and only reload the data and the saved
      // choices.
      layerManager.refreshLists();
      layerManager.loadUserPoiSelection();
    }

    // Selecting tab 1 and then tab 0 shows the layer tab once and leaves the POI list tab current.
    layerManager.tabHost.setCurrentTab(1);
    layerManager.tabHost.setCurrentTab(0);

    // Visibility is applied on every connection, after the sections exist.
    layerManager.poiListAdapter.setSectionVisible("Main POIs",
        layerManager.gpsService.showMainPois);
    layerManager.poiListAdapter.setSectionVisible("User POIs",
        layerManager.gpsService.showUserPois);
    layerManager.poiListAdapter.setSectionVisible("Track POIs",
        layerManager.gpsService.showTrackPois);
    layerManager.poiListAdapter.setSectionVisible("City POIs",
        layerManager.gpsService.showCityPois);
    layerManager.poiListAdapter.setSectionVisible("Places POIs",
        layerManager.gpsService.showPlacesPois);

    // Both flags are set before the unbind runnable is posted, and that runnable runs 100 ms later
    // on the manager's handler.
    layerManager.paused = true;

    layerManager.pendingStart = true;

    layerManager.handler.postDelayed(layerManager.unbindRunnable,
        100);
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    // The client entry for this log tag is removed and the service reference is cleared.
    GPSService.removeClient(layerManager.logTag);
    layerManager.gpsService = null;
  }

  final TabPOILayerManager layerManager;
}
