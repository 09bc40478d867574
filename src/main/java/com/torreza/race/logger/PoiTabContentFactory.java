/*
 * Tab content factory for the POI tab: whatever the tag, it returns the manager's POI list view.
 */
package com.torreza.race.logger;

import android.view.View;
import android.widget.TabHost;

final class PoiTabContentFactory implements TabHost.TabContentFactory {
  PoiTabContentFactory(TabPOILayerManager parent) {
    layerManager = parent;
  }

  @Override
  public final View createTabContent(final String tag) {
    return layerManager.poiListView;
  }

  final TabPOILayerManager layerManager;
}
