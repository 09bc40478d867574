/*
 * Map-position observer that copies the map's current centre and zoom into AppConfig's default
 * fields, so the view can be restored later. It logs each copy and skips any update that would not
 * change the stored values.
 */
package com.torreza.race.logger;

import com.torreza.DebugLog;

final class MapStateSaver implements org.mapsforge.map.model.common.Observer {
    final TileSourceManager host;

    MapStateSaver(TileSourceManager host) {
        this.host = host;
    }

    @Override
    public final void onChange() {
        // Saves only when zoom or centre differs from the stored values and none of latitude,
        // longitude or zoom is exactly zero. For example, centre (0.0, 12.3) or zoom 0 is ignored
        // as a not-yet-set position.
        if ((this.host.mapView.getModel().mapViewPosition.getZoomLevel() != AppConfig.defaultZoom
                || this.host.mapView.getModel().mapViewPosition.getCenter().latitude != AppConfig.defaultLat
                || this.host.mapView.getModel().mapViewPosition.getCenter().longitude != AppConfig.defaultLon)
                && (this.host.mapView.getModel().mapViewPosition.getCenter().latitude != 0.0)
                && (this.host.mapView.getModel().mapViewPosition.getCenter().longitude != 0.0)
                && (this.host.mapView.getModel().mapViewPosition.getZoomLevel() != 0)) {
            AppConfig.defaultZoom = this.host.mapView.getModel().mapViewPosition.getZoomLevel();
            AppConfig.defaultLat = this.host.mapView.getModel().mapViewPosition.getCenter().latitude;
            AppConfig.defaultLon = this.host.mapView.getModel().mapViewPosition.getCenter().longitude;
            DebugLog.logDebug("MapLoc", "W MF lat=" + AppConfig.defaultLat + " lng=" + AppConfig.defaultLon + " zoom=" + AppConfig.defaultZoom);
        }
    }
}
