/*
 * Turns accelerometer and magnetic-field events into a compass azimuth in degrees. Each event
 * copies its three values into the matching array. Once both sensors have delivered a nonzero
 * reading, every later event rebuilds the rotation matrix, remaps it and derives the orientation
 * angles. The azimuth is published to AppConfig on the first successful pass and then on every
 * tenth one, but only while the GPS activity's current tab is 2. All arrays are allocated once in
 * the constructor and reused on each event.
 */
package com.torreza.race.logger;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.torreza.DebugLog;

public final class CompassSensorListener implements SensorEventListener
{
    final GPS gps;
    /**
     * Set once both arrays hold a reading and never cleared, so every later event of any sensor
     * type recomputes.
     */
    private boolean hasReading;
    private float[] accelerometer;
    private float[] magnetometer;
    private float[] rotationMatrix;
    private float[] remappedMatrix;
    private float[] inclinationMatrix;
    private float[] orientationSensor;
    private float azimuth;
    private double inclination;
    private float[] orientation;
    /**
     * Throttles publishing. It starts at 0, so the first successful pass publishes, and it is then
     * reset to 1, so the next publish comes ten passes later.
     */
    private int counter;
    
    public CompassSensorListener(GPS gps)
    {
	this.gps = gps;
	this.hasReading = false;
	this.accelerometer = new float[3];
	this.magnetometer = new float[3];
	this.rotationMatrix = new float[9];
        this.remappedMatrix = new float[9];
        this.inclinationMatrix = new float[9];
	this.orientationSensor = new float[3];
	this.orientation = new float[3];
    }

    @Override
    public void onAccuracyChanged( Sensor sensor, int accuracy )
    {}

    @Override
    public void onSensorChanged( SensorEvent event )
    {
        int i;
        
	switch( event.sensor.getType() )
	{
	    case Sensor.TYPE_ACCELEROMETER:
		for( i = 0; i < 3; i++ )
		{
		    this.accelerometer[i] = event.values[i];
		}
		// The arrays start at zero, so a nonzero first magnetometer value is taken as a sign that
		// a magnetic reading has arrived.
		if( this.magnetometer[0] != 0.0f )
		{
		    this.hasReading = true;
		}
	    break;

	    case Sensor.TYPE_MAGNETIC_FIELD:
		for( i = 0; i < 3; i++ )
		{
		    this.magnetometer[i] = event.values[i];
		}
		if( this.accelerometer[2] != 0.0f )
		{
		    this.hasReading = true;
		}
	    break;

	    case Sensor.TYPE_ORIENTATION:
		for( i = 0; i < 3; i++ )
		{
		    this.orientationSensor[i] = event.values[i];
		}
	    break;
	}

	if( this.hasReading )
	{
	    // getRotationMatrix returns false when it cannot compute a matrix from these readings, and
	    // then nothing below is updated.
	    if( SensorManager.getRotationMatrix(this.rotationMatrix, this.inclinationMatrix, this.accelerometer, this.magnetometer) )
	    {
		SensorManager.remapCoordinateSystem(this.rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, this.remappedMatrix);
		this.inclination = SensorManager.getInclination(this.inclinationMatrix);
		SensorManager.getOrientation(this.remappedMatrix, this.orientation);
		// Trace: after a publish the counter is 1, so the checks see 1 through 9 and skip, then
		// see 10, where 10 % 10 == 0 publishes again.
		if( this.counter++ % 10 == 0 )
		{
		    this.azimuth = (float) Math.toDegrees(this.orientation[0]);

		    // orientation[0] lies in -pi..pi, so the degrees span -180..180. Adding 360 to
		    // negatives maps them into 0..360; for example, -90 becomes 270.
		    if( this.azimuth < 0.0f )
		    {
			this.azimuth = 360.0f + this.azimuth;
		    }

		    DebugLog.logDebug("Reading", String.format("Preferred:\nazimuth (Z): %7.3f \npitch (X): %7.3f\nroll (Y): %7.3f", new Object[]
		    { this.azimuth, Math.toDegrees(this.orientation[1]), Math.toDegrees(this.orientation[2]) }));		    

		    if( this.gps.currentTab == 2 )
		    {
			AppConfig.azimuth = this.azimuth;
		    }
		    this.counter = 1;
		}
	    }
	}
    }
}
