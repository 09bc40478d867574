/*
 * Tab content factory for the layer options tab: whatever the tag, it returns the manager's layer
 * list view.
 */
package com.torreza.race.logger;

import android.view.View;
import android.widget.TabHost;

final class PoiOptionsTabContentFactory implements TabHost.TabContentFactory {
  PoiOptionsTabContentFactory(TabPOILayerManager parent) {
    layerManager = parent;
  }

  @Override
  public final View createTabContent(final String tag) {
    return layerManager.layerListView;
  }

  final TabPOILayerManager layerManager;
}
