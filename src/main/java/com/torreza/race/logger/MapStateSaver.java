package com.torreza.race.logger;

import com.torreza.DebugLog;

final class MapStateSaver implements org.mapsforge.map.d.a.c_2 {
    final MapsforgeFragment host;

    MapStateSaver(MapsforgeFragment host) {
        this.host = host;
    }

    @Override
    public final void a() {
        // Copies the view into AppConfig.defaultLat, defaultLon and defaultZoom only when one of
        // them differs and none is zero. This keeps an unset view from overwriting the stored
        // defaults.
        if ((this.host.mapView.i().d.g() != AppConfig.defaultZoom
                || this.host.mapView.i().d.c().a != AppConfig.defaultLat
                || this.host.mapView.i().d.c().b != AppConfig.defaultLon)
                && (this.host.mapView.i().d.c().a != 0.0)
                && (this.host.mapView.i().d.c().b != 0.0)
                && (this.host.mapView.i().d.g() != 0)) {
            AppConfig.defaultZoom = this.host.mapView.i().d.g();
            AppConfig.defaultLat = this.host.mapView.i().d.c().a;
            AppConfig.defaultLon = this.host.mapView.i().d.c().b;
            DebugLog.logDebug("MapLoc", "W MF lat=" + AppConfig.defaultLat + " lng=" + AppConfig.defaultLon + " zoom=" + AppConfig.defaultZoom);
        }
    }
}
