// Stand-in for Google Play Services' FusedLocationProviderApi. It hands each request on to the
// framework's LocationManager: high accuracy asks the GPS provider, balanced and low power the
// network provider, no power the passive one; a provider the device lacks falls back to passive.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
	private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

	FusedLocationProviderApi() {
	}

	private static LocationManager manager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The newest fix any provider of the device knows, or null. */
	public Location getLastLocation(GoogleApiClient client) {
		LocationManager lm = manager(client);
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		return best;
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		LocationManager lm = manager(client);
		removeLocationUpdates(client, listener);
		String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER
				: request.priority == LocationRequest.PRIORITY_NO_POWER ? LocationManager.PASSIVE_PROVIDER
				: LocationManager.NETWORK_PROVIDER;
		if (!lm.getAllProviders().contains(provider)) {
			provider = LocationManager.PASSIVE_PROVIDER;
		}
		android.location.LocationListener forwarder = listener::onLocationChanged;
		forwarders.put(listener, forwarder);
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		lm.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, forwarder, looper);
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener forwarder = forwarders.remove(listener);
		if (forwarder != null) {
			manager(client).removeUpdates(forwarder);
		}
	}
}
