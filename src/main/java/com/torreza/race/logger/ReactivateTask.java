/*
 * Runnable that logs the state "r reactivate" and then calls the service's reactivate method.
 */
package com.torreza.race.logger;

final class ReactivateTask implements Runnable {
    final GPSService service;

    ReactivateTask(GPSService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.logState("r reactivate");
        service.reactivate();
    }
}
