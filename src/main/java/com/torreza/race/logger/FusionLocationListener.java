/*
 * Receives fused-provider location updates, normalizes them, and routes them either to the
 * service's location callback or to the app-wide current position. An invalid timestamp is
 * replaced by the service clock. When the override is enabled, the override coordinates replace
 * latitude and longitude before the update is wrapped as an AdvLocation tagged Fusion.
 */
package com.torreza.race.logger;

import android.location.Location;
import android.location.LocationManager;

import com.torreza.DebugLog;
import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.LocationSource2;
import com.torreza.race.logger.position.PositionMarker;
import com.google.android.gms.location.LocationListener;

final class FusionLocationListener implements LocationListener {
    final GPSService service;

    private FusionLocationListener(GPSService service) {
        this.service = service;
    }

    FusionLocationListener(GPSService service, byte _init_flag) {
        this(service);
    }

    @Override
    public final void onLocationChanged(Location updatedLocation) {
        if (updatedLocation == null) {
            DebugLog.logWarning(GPSService.logTag, "MyFusionLocationListener :: Strange loc==null");
        } else {
            // The timestamp is corrected first so that the AdvLocation and the 30-second
            // comparison below see a valid time.
            if (!service.isValidTime(updatedLocation.getTime())) updatedLocation.setTime(service.now().getTime());
            if (service.overrideLocation) {
                updatedLocation.setLatitude(service.overrideLatitude);
                updatedLocation.setLongitude(service.overrideLongitude);
            }

            AdvLocation advLocation = new AdvLocation(updatedLocation, service.now(), LocationSource2.Fusion);

            if (AppConfig.refreshOnLocationUpdate) {
                service.refreshLocation(null, null);
            }
            DebugLog.logDebug(GPSService.logTag, "fusion onLocationChanged: provider:" + advLocation.getProvider() + " lat:" + advLocation.getLatitude() + " lon:" + advLocation.getLongitude() + " alt:" + advLocation.getAltitude() + " acc:" + advLocation.getAccuracy());
            // Each else binds to the nearest if that lacks one. With provider preference 2, the
            // update always goes to the callback. Otherwise, if GPS is enabled or network is
            // disabled, it may become the current position; in every other case it goes to the
            // callback.
            if (Prefs.prefs_fusion_provider == 2)
                if (service.locationCallback != null) {
                    service.locationCallback.onLocationUpdate(advLocation);
                } else {
                    DebugLog.logWarning(GPSService.logTag, "Strange locationListener==null");
                }
            else if (service.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || !service.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) if (AppConfig.currentPosition == null) {
                AppConfig.setCurrentPosition(service, new PositionMarker(advLocation));
            } else {
                // An existing position is replaced only by an update at least 30000 ms newer: with
                // a current time of 100000, an update at 130000 replaces it but one at 129999 does
                // not.
                if (AppConfig.currentPosition.getLocation().getTime() + 30000 <= advLocation.getTime()) AppConfig.setCurrentPosition(service, new PositionMarker(advLocation));
            }
            else if (service.locationCallback != null) {
                service.locationCallback.onLocationUpdate(advLocation);
            } else {
                DebugLog.logWarning(GPSService.logTag, "Strange locationListener==null");
            }
        }
    }
}
