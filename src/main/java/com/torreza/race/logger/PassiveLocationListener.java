/*
 * Handles passive-provider location callbacks, which carry fixes requested by other clients. Each
 * fix gets a fallback timestamp and optional simulated coordinates. The passive provider setting
 * then decides whether it reaches the full location handler or only refreshes the current position
 * marker.
 */
package com.torreza.race.logger;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.torreza.DebugLog;
import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.LocationSource2;
import com.torreza.race.logger.position.PositionMarker;

/** Listens to passive location updates */
final class PassiveLocationListener implements LocationListener {

	final GPSService service;

	private PassiveLocationListener(GPSService service) {
		this.service = service;

	}

	PassiveLocationListener(GPSService service, byte marker) {
		this(service);
	}

	public final void onLocationChanged(Location location) {

		if (location == null) {
			DebugLog.logWarning(GPSService.TAG,
					"MyPassiveLocationListener :: Strange loc==null");
			return;
		}

		// Invalid fix times are replaced with the service's current time before the 30 s
		// comparisons below.
		if (!this.service.isValidTime(location.getTime())) {
			long correctedTime = this.service.currentDate().getTime();
			location.setTime(correctedTime);
		}

		if (service.simulationActive) {
			location.setLatitude(service.simulatedLatitude);
			location.setLongitude(service.simulatedLongitude);
		}

		AdvLocation loc = new AdvLocation(location,
				this.service.currentDate(), LocationSource2.Passive);

		// A pending stop is carried out here as well, before the fix is routed.
		if (AppConfig.pendingStop) {
			service.stopLogging(null, null);
		}

		DebugLog.logDebug(GPSService.TAG,
				"net onLocationChanged: provider:" + loc.getProvider() + " lat:"
						+ loc.getLatitude() + " lon:" + loc.getLongitude()
						+ " alt:" + loc.getAltitude() + " acc:"
						+ loc.getAccuracy());

		// Setting 2 passes only fixes whose provider is GPS; other fixes fall through to the
		// setting-3 check and are dropped. Setting 3 passes every fix, and other values above 1
		// pass none.
		if (Prefs.prefs_passive_provider > 1) {
			// gps only
			if (Prefs.prefs_passive_provider == 2) {
				if (loc.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
					if (service.locationListener != null) {
						service.locationListener.handleLocation(loc);
					}
					return;
				}
			}

			// passive
			if (Prefs.prefs_passive_provider == 3) {
				if (service.locationListener != null) {
					service.locationListener.handleLocation(loc);
				}
			}
		} else {

			// Settings of 1 or less share the network listener's fallback: full handling when GPS
			// is off and network on, otherwise the marker is set if absent or replaced by a fix at
			// least 30 s newer.
			if (service.locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER) == false
					&& service.locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				if (service.locationListener != null) {
					service.locationListener.handleLocation(loc);
				} else {
					DebugLog.logWarning(GPSService.TAG,
							"Strange locationListener==null");
				}
			} else if (AppConfig.currentPosition == null) {
				AppConfig.setCurrentPosition(service,new PositionMarker(loc));
				return;
			} else {
				long timePosition = AppConfig.currentPosition.getLocation().getTime();
				if (timePosition + 30000L > loc.getTime()) {
					return;
				}
				AppConfig.setCurrentPosition(service,new PositionMarker(loc));
			}

		}
	}

	public final void onProviderDisabled(String provider) {
		DebugLog.logDebug(GPSService.TAG, "net onProviderDisabled: " + provider);
	}

	public final void onProviderEnabled(String provider) {
		DebugLog.logDebug(GPSService.TAG, "net onProviderEnabled: " + provider);
	}

	public final void onStatusChanged(String provider, int status,
			Bundle extras) {
		DebugLog.logDebug(GPSService.TAG, "net onStatusChanged: " + provider + " " + status);
	}
}
