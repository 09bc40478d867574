package com.torreza.race.logger;

import org.mapsforge.a.c.c_2;

final class MapRedrawTask implements Runnable {
    final MapViewerOfflineNew mapViewer;

    MapRedrawTask(MapViewerOfflineNew viewer) {
        mapViewer = viewer;
    }

    /**
     * Reads two values from d before reloading the track with trackLine cleared, then writes them
     * back afterwards.
     */
    public final void run() {
        c_2 mapCenter = mapViewer.mapView.i().d.c();
        byte zoomLevel = mapViewer.mapView.i().d.g();
        mapViewer.trackLine = null;
        mapViewer.loadTrack();
        mapViewer.mapView.i().d.b(mapCenter);
        mapViewer.mapView.i().d.a(zoomLevel);
    }

}
