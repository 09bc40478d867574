/*
 * Sets up geofences and activity recognition on the service handler. If Play services are not
 * connected, it returns without retrying. If they are connected but geofences are not ready yet,
 * the task reposts itself every second until they are.
 */
package com.torreza.race.logger;

import com.torreza.DebugLog;

final class GeofenceSetupTask implements Runnable {
    final GPSService service;

    GeofenceSetupTask(GPSService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.playServices == null || service.playServices.apiClient == null
                || !service.playServices.apiClient.isConnected())
            return;
        if (service.geofenceReady) {
            // Geofences are set up only when own fences are off and the geofence preference is
            // above 1. In every other case the existing fences are removed.
            if (!Prefs.prefs_use_OWN_fences && Prefs.prefs_geofences > 1) {
                DebugLog.logDebug(GPSService.TAG, "Geofences now!");
                service.setupGeofences();
            } else {
                service.playServices.removeGeofences();
            }

            // Requiring activityRecognition to be null keeps later runs from setting recognition
            // up a second time.
            if (Prefs.prefs_activity_recognition > 0 && service.activityRecognitionReady && service.activityRecognition == null) {
                DebugLog.logDebug(GPSService.TAG, "SetupARS now!");
                service.setupActivityRecognition(service);
            }

        } else { // repeat the initial delay
            DebugLog.logDebug(GPSService.TAG, "Geofences & SetupARS delayed...");
            service.handler.postDelayed(service.geofenceSetupTask, 1000L);
        }
    }
}
