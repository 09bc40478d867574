package com.torreza.race.logger;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * A LocationUpdater implements LocationListener to receive the current GPS position and store this
 */
final class LocationUpdater implements LocationListener {
	final LocationTracker parent;

    private LocationUpdater(LocationTracker locationTracker) {
        // Set reference to parent logger
        parent = locationTracker;
    }

    /**
     * The byte argument is unused; this constructor only gives package access to the private one.
     */
    LocationUpdater(LocationTracker locationTracker, byte unused) {
        this(locationTracker);
    }

    @Override
    public final void onLocationChanged(Location location) {
        // The newest fix always replaces gpsLocation, whatever its accuracy.
        parent.gpsLocation = location;
        
        // Keep this fix, keyed by its accuracy
        parent.fixesByAccuracy.put(location.getAccuracy(), location);
    }

	@Override
	public final void onProviderDisabled(String arg0) {}

	@Override
	public final void onProviderEnabled(String arg0) {}

	@Override
	public final void onStatusChanged(String arg0, int arg1, Bundle arg2) {}

}
