package com.torreza.race.logger;

import java.util.Date;

/**
 * One timed sample queued on the service. AccelerometerListener stores the x, y and z
 * acceleration in g as latitude, longitude and altitude.
 */
public final class TimedPosition {
	final GPSService service;
	public Date time;
	public double latitude;
	public double longitude;
	public double altitude;

	TimedPosition(GPSService service) {
		this.service = service;
	}
}
