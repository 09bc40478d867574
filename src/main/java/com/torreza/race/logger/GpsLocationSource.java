/*
 * Location source for the map. When the map activates it, the map's listener is stored on the GPS
 * activity, and deactivation sets that field back to null.
 */
package com.torreza.race.logger;

import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.LocationSource.OnLocationChangedListener;

final class GpsLocationSource implements LocationSource
{
    final GPS gps;

    GpsLocationSource( GPS gps )
    {
	this.gps = gps;
    }

    @Override
    public void activate( OnLocationChangedListener onLocationChangedListener )
    {
	this.gps.locationListenerAlt = onLocationChangedListener;
    }

    @Override
    public void deactivate()
    {
	this.gps.locationListenerAlt = null;
    }
}
