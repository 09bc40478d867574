/*
 * Runnable that calls refreshLogMenuTitle on the viewer when run, so that update can be posted to
 * a Handler and run later.
 */
package com.torreza.race.logger;

final class MapRefreshRunnable
    implements Runnable
{
    final MapViewerV2 mapViewer;

    MapRefreshRunnable(MapViewerV2 mapviewerv2)
    {
        mapViewer = mapviewerv2;
    }

    public final void run()
    {
        mapViewer.refreshLogMenuTitle();
    }
}
