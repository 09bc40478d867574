package com.torreza.race.logger;

final class ViewRestoreTask implements Runnable {
    final MapsforgeFragment host;

    ViewRestoreTask(MapsforgeFragment host) {
        this.host = host;
    }

    @Override
    public final void run() {
        // Captured before the reset and reload and reapplied afterwards, so the view ends where it
        // started.
        org.mapsforge.a.c.c_2 savedPos = this.host.mapView.i().d.c();
        byte savedZoom = this.host.mapView.i().d.g();
        this.host.resetTrackLayer();
        this.host.reloadTrack();
        this.host.mapView.i().d.b(savedPos);
        this.host.mapView.i().d.a(savedZoom);
    }
}
