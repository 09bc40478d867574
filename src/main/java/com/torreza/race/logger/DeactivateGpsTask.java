/*
 * Delayed task that switches GPS off for GPSService, but only if deactivationScheduled is still
 * set when it runs, so clearing that flag cancels it without removing the posted task.
 */
package com.torreza.race.logger;

import com.torreza.DebugLog;

final class DeactivateGpsTask implements Runnable {

    final GPSService service;

    DeactivateGpsTask(GPSService gpsservice) {
        super();
        service = gpsservice;
    }

    @Override
    public final void run() {
        if (!service.deactivationScheduled) {
            DebugLog.logDebug(GPSService.TAG + AppConfig.cycleSuffix, "DeactivateGPS(): not scheduled anymore, returning");
            return;
        }
        if (service.gpsActive) {
            DebugLog.logDebug(GPSService.TAG + AppConfig.cycleSuffix, "DeactivateGPS(): runnable -> deactivation");
            // GPS state is checked both before and after deactivateGps, which gets the reason tag
            // "r".
            service.checkGpsState();
            service.deactivateGps("r");
            service.checkGpsState();
            return;
        } else {
            DebugLog.logDebug(GPSService.TAG + AppConfig.cycleSuffix, "DeactivateGPS(): runnable already deactive");

        }
        return;
    }

}
