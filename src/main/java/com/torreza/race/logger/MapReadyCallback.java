/*
 * Receives the map from the asynchronous getMapAsync request made in GpsServiceConnection3. It
 * stores the map in the viewer and then runs initMap, finishing the same setup the synchronous
 * path does inline.
 */
package com.torreza.race.logger;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

final class MapReadyCallback
    implements OnMapReadyCallback
{

    final GpsServiceConnection3 serviceConnection;

    MapReadyCallback(GpsServiceConnection3 gpsserviceconnection3)
    {
        serviceConnection = gpsserviceconnection3;
    }

    public final void onMapReady(GoogleMap googlemap)
    {
        serviceConnection.mapViewer.googleMap = googlemap;
        serviceConnection.mapViewer.initMap();
    }
}
