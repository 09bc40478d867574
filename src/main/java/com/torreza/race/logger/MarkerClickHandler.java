/*
 * On a marker tap, stores the marker's latitude and longitude, with altitude 0, as the previous
 * destination named "Based on Marker". It then has the map controller update its line points.
 */
package com.torreza.race.logger;

import com.torreza.race.logger.position.GeoPosition;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

final class MarkerClickHandler implements GoogleMap.OnMarkerClickListener {
    final MapController2 owner;

    MarkerClickHandler(MapController2 owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        GeoPosition pos = new GeoPosition(
                marker.getPosition().latitude,
                marker.getPosition().longitude,
                0d);
        pos.name = "Based on Marker";
        AppConfig.setPreviousDestination(pos);
        owner.updateLinePoints();
        // Returning false leaves the map's default marker-click behavior in place after this
        // handler.
        return false;
    }
}
