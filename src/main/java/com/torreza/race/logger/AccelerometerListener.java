/*
 * Handles accelerometer readings in two independent ways. While accelerometer logging is enabled
 * and a track is active, each reading goes into the service's shared timedPositions queue as a
 * timed sample, and the queue is trimmed to its newest 50 entries. Each reading is also compared
 * with the previous one to detect motion, which is logged through service.logEvent when GPS is
 * off. The only state kept between events is the last x, y and z and whether a first reading has
 * been seen.
 */
package com.torreza.race.logger;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.Date;

final class AccelerometerListener implements SensorEventListener {
    final GPSService service;
    private boolean initialized;

    // we use a threshold for filtering sensor noise...
    private final float threshold;
    /**
     * Previous reading, meaningful only once initialized is true; the first event only fills these
     * fields and is not compared.
     */
    private float lastX, lastY, lastZ;

    private AccelerometerListener(GPSService service) {
        this.service = service;
        threshold = 1;
    }

    AccelerometerListener(GPSService service, byte _init_flag) {
        this(service);
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        float[] values = sensorEvent.values;
        float currentX = values[0];
        float currentY = values[1];
        float currentZ = values[2];

        if (Prefs.prefs_gpx_accelerometer_log > 0 && service.trackStore.activeTrack != null) {
            // TimedPosition serves as a sample record here: its latitude, longitude and altitude
            // slots receive the x, y and z acceleration below, not coordinates.
            TimedPosition position = new TimedPosition(service);

            position.time = new Date(service.now().getTime());

            // raw acceleration expressed in units of standard gravity
            position.latitude = currentX / 9.80665;
            position.longitude = currentY / 9.80665;
            position.altitude = currentZ / 9.80665;

            service.timedPositions.add(position);

            // Samples are removed from the head, so an add that makes 51 entries drops the single
            // oldest and leaves 50.
            while(service.timedPositions.size() > 50) {
                service.timedPositions.poll();
            }
        }

        if (!initialized) {
            // set the current x, y, z as lastX, lastY, lastZ
            lastX = currentX;
            lastY = currentY;
            lastZ = currentZ;
            initialized = true;
        } else {
            float currentDeltaX = Math.abs(lastX - currentX);
            float currentDeltaY = Math.abs(lastY - currentY);
            float currentDeltaZ = Math.abs(lastZ - currentZ);

            // Each axis change below the threshold counts as zero, so changes of (0.4, 0.9, 1.2)
            // give a total of 1.2, which exceeds the threshold of 1.
            if (currentDeltaX < threshold) {
                currentDeltaX = 0;
            }

            if (currentDeltaY < threshold) {
                currentDeltaY = 0;
            }

            if (currentDeltaZ < threshold) {
                currentDeltaZ = 0;
            }

            lastX = currentX;
            lastY = currentY;
            lastZ = currentZ;

            float totalDelta = currentDeltaX + currentDeltaY + currentDeltaZ;
            boolean forceActive = false;

            if (totalDelta > threshold) {
                if (Prefs.prefs_use_gps_standby_with_steps) {
                    // With step-based standby, motion counts only when no standby step count is
                    // stored (0) or more than 10 steps were taken since; a standby count of 200
                    // needs stepCount 211 or more.
                    if (service.stepCountAtStandby == 0 || service.stepCount > service.stepCountAtStandby + 10) {
                        forceActive = true;
                    }
                } else {
                    forceActive = true;
                }
            }

            if (forceActive && !service.gpsOn) {
                service.logEvent("accel reactivate " + service.stepCount + " > " + (service.stepCountAtStandby + 10));
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
