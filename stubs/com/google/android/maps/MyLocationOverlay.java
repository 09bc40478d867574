// Stand-in for the Google Maps add-on's MyLocationOverlay: follows the device's location through
// the framework LocationManager and its heading through the orientation sensor, and draws a plain
// compass needle turned by that heading.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener, SensorEventListener {
	private final Paint north = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint south = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Context context;
	private final MapView mapView;
	private final List<Runnable> firstFix = new ArrayList<Runnable>();
	private GeoPoint myLocation;
	private float bearing;
	private boolean compass;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
		north.setColor(Color.RED);
		north.setStrokeWidth(4f);
		south.setColor(Color.DKGRAY);
		south.setStrokeWidth(4f);
	}

	/** Listens to the GPS and network providers; false when neither can be used. */
	public boolean enableMyLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				manager.requestLocationUpdates(provider, 1000L, 0f, this);
				enabled = true;
			} catch (RuntimeException notAvailable) {
				// provider missing or permission not granted
			}
		}
		return enabled;
	}

	public void disableMyLocation() {
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	public boolean enableCompass() {
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		compass = sensor != null && manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		return compass;
	}

	public void disableCompass() {
		((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
		compass = false;
	}

	public GeoPoint getMyLocation() {
		return myLocation;
	}

	/** Runs the runnable at the first fix, or at once when there is one already. */
	public boolean runOnFirstFix(Runnable runnable) {
		if (myLocation != null) {
			runnable.run();
			return true;
		}
		firstFix.add(runnable);
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		for (Runnable runnable : firstFix) {
			runnable.run();
		}
		firstFix.clear();
		mapView.postInvalidate();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		bearing = event.values[0];
		mapView.postInvalidate();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		if (compass && !shadow) {
			drawCompass(canvas, bearing);
		}
		return false;
	}

	/** Draws a needle near the top left corner, its red end turned bearing degrees from up. */
	protected void drawCompass(Canvas canvas, float bearing) {
		float cx = 40f, cy = 40f, r = 28f;
		double a = Math.toRadians(-bearing);
		float dx = (float) (Math.sin(a) * r), dy = (float) (-Math.cos(a) * r);
		canvas.drawLine(cx, cy, cx + dx, cy + dy, north);
		canvas.drawLine(cx, cy, cx - dx, cy - dy, south);
	}
}
