/*
 * Each click advances the viewer's info mode and redraws the info panel.
 */
package com.torreza.race.logger;

import android.view.View;

final class ModeCycleClickListener
    implements android.view.View.OnClickListener
{
    final MapViewerV2 mapViewer;

    ModeCycleClickListener(MapViewerV2 mapviewerv2)
    {
        mapViewer = mapviewerv2;
    }

    public final void onClick(View view)
    {
        // Cycles through modes 0 to 6: from 6 the increment gives 7, which wraps back to 0.
        AppConfig.infoMode++;
        if (AppConfig.infoMode >= 7)
            AppConfig.infoMode = 0;
        mapViewer.showInfoPanel();
    }
}
