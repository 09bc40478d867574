package com.torreza.race.logger;

import org.mapsforge.core.model.LatLong;

final class MapRedrawTask implements Runnable {
    final MapViewerOfflineNew mapViewer;

    MapRedrawTask(MapViewerOfflineNew viewer) {
        mapViewer = viewer;
    }

    /**
     * Reads two values from mapViewPosition before reloading the track with trackLine cleared, then writes them
     * back afterwards.
     */
    public final void run() {
        LatLong mapCenter = mapViewer.mapView.getModel().mapViewPosition.getCenter();
        byte zoomLevel = mapViewer.mapView.getModel().mapViewPosition.getZoomLevel();
        mapViewer.trackLine = null;
        mapViewer.loadTrack();
        mapViewer.mapView.getModel().mapViewPosition.setCenter(mapCenter);
        mapViewer.mapView.getModel().mapViewPosition.setZoomLevel(zoomLevel);
    }

}
