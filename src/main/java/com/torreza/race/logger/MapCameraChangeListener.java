/*
 * Saves the map camera into AppConfig as the default zoom and centre whenever it moves to a
 * different view. Views with zero latitude, longitude or zoom are not stored.
 */
package com.torreza.race.logger;

import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import com.torreza.DebugLog;

final class MapCameraChangeListener implements OnCameraChangeListener
{
    final MapController2 host;

    MapCameraChangeListener( MapController2 host )
    {
        this.host = host;
    }

    @Override
    public void onCameraChange( CameraPosition camera )
    {
        float zoom = camera.zoom;
        LatLng point = camera.target;
        // For example, zoom 15 at 48.2, 16.4 is stored, while any view at latitude exactly 0 is
        // skipped even if it differs from the saved one.
        if( (zoom != AppConfig.defaultZoom || point.latitude != AppConfig.defaultLat || point.longitude != AppConfig.defaultLon) && point.latitude != 0.0D && point.longitude != 0.0D && zoom != 0.0F )
        {
            AppConfig.defaultZoom = zoom;
            AppConfig.defaultLat = point.latitude;
            AppConfig.defaultLon = point.longitude;
            DebugLog.logDebug("MapLoc", "W lat=" + AppConfig.defaultLat + " lng=" + AppConfig.defaultLon + " zoom=" + AppConfig.defaultZoom);
        }
    }
}
