/*
 * Binder handed to bound clients so they can reach the running GPSService instance directly.
 */
package com.torreza.race.logger;

import android.os.Binder;

public final class ServiceBinder extends Binder {
    final GPSService service;

    public ServiceBinder(GPSService service) {
        this.service = service;
    }

    public final GPSService getService() {
        GPSService result = service;
        return result;
    }
}
