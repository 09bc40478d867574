/*
 * On a map tap, moves the previous marker, if there is one, to where the current marker was, and
 * puts the current marker at the tap. It then records the tapped point in AppConfig with a zero
 * third coordinate and asks the map controller to update its line points.
 */
package com.torreza.race.logger;

import com.torreza.race.logger.position.GeoPosition;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.model.LatLng;

final class MapClickListener implements OnMapClickListener
{
    final MapController2 host;

    MapClickListener( MapController2 host )
    {
        this.host = host;
    }

    @Override
    public void onMapClick( LatLng point )
    {
        if( this.host.prevMarker != null )
        {
            this.host.prevMarker.setPosition(this.host.currentMarker.getPosition());
        }
        this.host.currentMarker.setPosition(point);
        AppConfig.setPreviousPoint(new GeoPosition(point.latitude, point.longitude, 0.0D));
        this.host.updateLinePoints();
    }
}
