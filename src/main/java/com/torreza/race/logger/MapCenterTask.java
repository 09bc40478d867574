/*
 * When run, stores the last tapped map point, with altitude 0, as the previous destination in
 * AppConfig.
 */
package com.torreza.race.logger;

import com.torreza.race.logger.position.GeoPosition;

final class MapCenterTask implements Runnable {
    final TileSourceManager host;

    MapCenterTask(TileSourceManager host) {
        this.host = host;
    }

    @Override
    public final void run() {
        AppConfig.setPreviousDestination(new GeoPosition(MapStyles.lastTappedPosition.latitude, MapStyles.lastTappedPosition.longitude, 0.0));
    }
}
