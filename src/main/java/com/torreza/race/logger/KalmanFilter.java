/*
 * Smooths a stream of position fixes with a single-variance Kalman filter: update() folds each fix
 * into the estimate, and the getters read the current position and its standard deviation.
 */
package com.torreza.race.logger;

public final class KalmanFilter {

	// Lower bound for the accuracy of a fix
    private final float minAccuracy = 1;
    private float processNoise = 3.0f;
    private long timestamp;
    private double latitude;
    private double longitude;
    /**
     * A negative variance marks an unstarted filter, and the first update seeds it from that fix.
     */
    private float variance = -1;

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final float getAccuracy() {
        return (float) Math.sqrt(variance);
    }

    public final void update(double latitude, double longitude, float accuracy, long timestamp) {
        if (accuracy < minAccuracy) accuracy = minAccuracy;
        if (variance < 0) {
            // Start filter
            this.timestamp = timestamp;
            this.latitude = latitude; 
            this.longitude = longitude;
            variance = accuracy*accuracy;
        } else {
            long timeIncMillis = timestamp - this.timestamp;
            // Uncertainty grows by elapsed ms × noise² / 1000 only when time advanced: 2000 ms at
            // noise 3 adds 18.
            if (timeIncMillis > 0) {
                // Time has advanced since last update
                variance += timeIncMillis * processNoise*processNoise / 1000;
                this.timestamp = timestamp;
            }

            // Apply correction step
            float kalmanGain = variance / (variance + accuracy*accuracy);
            // The gain variance/(variance+accuracy²) sets how far the estimate moves toward the
            // fix: variance 18 and accuracy 3 give 18/27 ≈ 0.67.
            this.latitude += kalmanGain * (latitude - this.latitude);
            this.longitude += kalmanGain * (longitude - this.longitude);
            variance = (1 - kalmanGain) * variance;
        }
    }
}
