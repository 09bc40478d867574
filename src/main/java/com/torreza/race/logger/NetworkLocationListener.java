/*
 * Handles network-provider location callbacks. Each fix gets a fallback timestamp and optional
 * simulated coordinates and is stored as the last network location. It then either goes to the
 * full location handler or only refreshes the current position marker, depending on the network
 * provider setting and which providers are enabled.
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

/** Listens to Network location updates */
final class NetworkLocationListener implements LocationListener {

	final GPSService service;

	private NetworkLocationListener(GPSService service) {
		this.service = service;

	}

	NetworkLocationListener(GPSService service, byte marker) {
		this(service);
	}

	public final void onLocationChanged(Location location) {

		if (location == null) {
			DebugLog.logWarning(GPSService.TAG,
					"MyNetLocationListener :: Strange loc==null");
			return;
		}

		// An invalid fix time is replaced by the service's current time so the 30 s age
		// comparisons below stay meaningful.
		if (!this.service.isValidTime(location.getTime())) {
			long correctedTime = this.service.currentDate().getTime();
			location.setTime(correctedTime);
		}

		if (service.simulationActive) {
			location.setLatitude(service.simulatedLatitude);
			location.setLongitude(service.simulatedLongitude);
		}

		AdvLocation loc = new AdvLocation(location,
				this.service.currentDate(), LocationSource2.Network);

		// A pending stop request is carried out on the next network update, and the fix is still
		// processed afterwards.
		if (AppConfig.pendingStop) {
			service.stopLogging(null, null);
		}

		DebugLog.logDebug(GPSService.TAG,
				"net onLocationChanged: provider:" + loc.getProvider() + " lat:"
						+ loc.getLatitude() + " lon:" + loc.getLongitude()
						+ " alt:" + loc.getAltitude() + " acc:"
						+ loc.getAccuracy());

		AppConfig.lastNetworkLocation = loc;

		// network
		if (Prefs.prefs_network_provider == 2) {

			if (service.locationListener != null) {
				Location currentGps = AppConfig.getBestLocation(service.locationManager, true);
				if (currentGps != null) {
					if (currentGps.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
						// A GPS fix less than 30 s older than this one suppresses it; e.g. GPS at
						// t and network at t+20 s is dropped, at t+40 s it is handled.
						if ((currentGps.getTime()+30000L) > loc.getTime()) {
							return;
						}
					}
				}

				service.locationListener.handleLocation(loc);
			} else {
				DebugLog.logWarning(GPSService.TAG,
						"Strange locationListener==null");
			}
		} else {

			// With GPS off and network on, network fixes are the only source and go through full
			// handling.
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
				// Otherwise the marker is set when none exists, or replaced only when this fix is
				// at least 30 s newer than the current one.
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
