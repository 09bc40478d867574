/*
 * Accumulates statistics over a stream of fixes: point count, a latitude and longitude bounding
 * box, altitude range, and a smoothed position and altitude. addLocation feeds each new fix to a
 * KalmanFilter and a MovingAverage. It then writes their current outputs into the first fix it
 * received, which is the caller's own object. getFirstLocation withholds that fix until the start
 * time set at construction has passed.
 */
package com.torreza.race.logger.position;

import com.torreza.race.logger.KalmanFilter;
import com.torreza.race.logger.AppConfig;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class TrackStats {

	GregorianCalendar startTime = null;
	KalmanFilter smoother = new KalmanFilter();
	AdvLocation firstLocation = null;
	MovingAverage altitudeFilter = new MovingAverage();
	
	long pointCount=0l;
	
	long lastTime = 0l;
	
	/**
	 * These start values lie beyond any real coordinate, so the first fix replaces them. Before
	 * any fix arrives, getAltitudeRange returns -500000 - 500000 = -1000000.
	 */
	double minLatitude = 500d;
	double minLongitude = 500d;
	double maxLatitude = -500d;
	double maxLongitude = -500d;
	
	double minAltitude = 500000d;
	double maxAltitude = -500000d;
	
	/**
	 * The start time is construction time plus the offset; for example, 5000 gives five seconds
	 * later.
	 */
	public TrackStats(int p_timeOffsetInMS)
	{
		startTime = new GregorianCalendar();
		startTime.getTime().toString();
		startTime.add(Calendar.MILLISECOND,p_timeOffsetInMS);
		startTime.getTime().toString();
		startTime.getTime().toString();
	}
	
	public final void addLocation(AdvLocation logPos)
	{
		if (logPos != null)
		{
			if (this.firstLocation == null)
			{
				this.firstLocation = logPos;
			}
			
			// not a "new" sample
			if (this.lastTime == logPos.getTime())
			{
				return;
			}
			
			this.lastTime = logPos.getTime();

			this.pointCount += 1;
			
			// calculate bounding box
			if (logPos.getLatitude() < this.minLatitude) this.minLatitude = logPos.getLatitude();
			if (logPos.getLongitude() < this.minLongitude) this.minLongitude = logPos.getLongitude();
			if (logPos.getLatitude() > this.maxLatitude) this.maxLatitude = logPos.getLatitude();
			if (logPos.getLongitude() > this.maxLongitude) this.maxLongitude = logPos.getLongitude();

			if (logPos.getAltitude() < this.minAltitude) this.minAltitude = logPos.getAltitude();
			if (logPos.getAltitude() > this.maxAltitude) this.maxAltitude = logPos.getAltitude();
			
			// calculate smoothed position
			this.smoother.update(logPos.getLatitude(), logPos.getLongitude(), 
					logPos.getAccuracy(), logPos.getTime());
			// Because overridePosition saves the current values each time, from the second fix on
			// the raw position of the first fix holds the previous smoothed value.
			this.firstLocation.overridePosition(this.smoother.getLatitude(), this.smoother.getLongitude(), this.smoother.getAccuracy());
			
			// calculate smoothed altitude
			altitudeFilter.addSample(new BigDecimal(logPos.getAltitude()));
			this.firstLocation.setAltitude(altitudeFilter.average().doubleValue());
		}
	}
	
	/**
	 * Distance across the bounding box diagonal by haversine, not the length of the path
	 * travelled.
	 */
	public final double getDistanceMeters() {
		return AppConfig.haversineDistance(minLatitude, minLongitude, 
				maxLatitude, maxLongitude, "meter");
	}
	
	public final double getAltitudeRange() {
		return maxAltitude - minAltitude;
	}
	
	public final AdvLocation getFirstLocation() {
		GregorianCalendar now = new GregorianCalendar();
		now.getTime().toString();
		startTime.getTime().toString();
		if (now.after(startTime))
			return firstLocation;
		else
			return null;
	}
	
	public final long getPointCount()
	{
		return this.pointCount;
	}
	
	public final long getDurationSeconds() {
		GregorianCalendar curTime = new GregorianCalendar();
	
		// Integer division drops the milliseconds left over.
		return ( (startTime.getTimeInMillis() - curTime.getTimeInMillis()) / 1000);
	}
}
