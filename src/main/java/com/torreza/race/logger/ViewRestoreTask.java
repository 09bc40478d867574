/*
 * Rebuilds the host's track layer and reloads the track, then puts the map back at the centre and
 * zoom it had before.
 */
package com.torreza.race.logger;

final class ViewRestoreTask implements Runnable {
    final TileSourceManager host;

    ViewRestoreTask(TileSourceManager host) {
        this.host = host;
    }

    @Override
    public final void run() {
        // Captured before the reset and reload and reapplied afterwards, so the rebuild ends with
        // the map where it was.
        org.mapsforge.core.model.LatLong savedPos = this.host.mapView.getModel().mapViewPosition.getCenter();
        byte savedZoom = this.host.mapView.getModel().mapViewPosition.getZoomLevel();
        this.host.resetTrackLayer();
        this.host.reloadTrack();
        this.host.mapView.getModel().mapViewPosition.setCenter(savedPos);
        this.host.mapView.getModel().mapViewPosition.setZoomLevel(savedZoom);
    }
}
