/*
 * Toggles a POI layer when its row in the layer list is tapped and saves the new state. It then
 * derives the service's visibility flags again and pushes them to the POI list sections.
 */
package com.torreza.race.logger;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

final class PoiItemClickListener implements AdapterView.OnItemClickListener {
  PoiItemClickListener(TabPOILayerManager parent) {
    layerManager = parent;
  }

  @Override
  public final void onItemClick(final AdapterView<?> parent,
      final View view, final int position, final long id) {
    // The row's check box text is the section name, used both as the layer key and as the
    // preference suffix.
    final ChkBox cb =
        (ChkBox) view.findViewById(R.id.CheckBox_POI);

    final String section = cb.getText().toString();

    // Switch state
    Boolean state = !Boolean.valueOf(cb.isChecked());

    // Update view.
    cb.setChecked(state);
    // Places POIs itself, and any section that the PlacesPOI layer holds, is toggled there; every
    // other section belongs to UserPOI.
    if (section.equalsIgnoreCase("Places POIs") ||
        layerManager.gpsService.layerContains("PlacesPOI", section)
        ) {
      layerManager.gpsService.setLayerVisible("PlacesPOI", section, state);
    } else {
      layerManager.gpsService.setLayerVisible("UserPOI", section, state);
    }

    // Write state
    final SharedPreferences settings =
        PrefsProvider.getActiveSharedPreferences(layerManager.getBaseContext());
    final SharedPreferences.Editor editor = settings.edit();
    // The key is POIs_ followed by the section name, for example POIs_City POIs, and commit writes
    // it synchronously.
    editor.putBoolean("POIs_" + section, state);
    editor.commit();

    // All six flags are read back from the layers, not just the toggled one, so they stay in step
    // with the layer state.
    layerManager.gpsService.showTrack =
        layerManager.gpsService.isLayerVisible("UserPOI", "Track");
    layerManager.gpsService.showMainPois =
        layerManager.gpsService.isLayerVisible("UserPOI", "Main POIs");
    layerManager.gpsService.showUserPois =
        layerManager.gpsService.isLayerVisible("UserPOI", "User POIs");
    layerManager.gpsService.showTrackPois =
        layerManager.gpsService.isLayerVisible("UserPOI", "Track POIs");
    layerManager.gpsService.showCityPois =
        layerManager.gpsService.isLayerVisible("UserPOI", "City POIs");
    layerManager.gpsService.showPlacesPois =
        layerManager.gpsService.isLayerVisible("PlacesPOI", "Places POIs");

    // Propagate to adapter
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

    Prefs.savePreferences();

    // The lists are rebuilt before the adapter is notified of the change.
    layerManager.refreshLists();
    layerManager.poiListAdapter.notifyDataSetChanged();
  }

  final TabPOILayerManager layerManager;
}
