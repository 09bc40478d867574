package com.torreza.race.logger.radar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.SensorListener;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.Rose;
import com.torreza.race.logger.satview.GeoConstants;

import java.util.Locale;

/**
 * Radar screen around the own position: the target is drawn at its bearing, turned by the
 * compass heading so that up is where the phone points, and at its distance on a scale whose
 * outer ring is the smallest range step that holds it. A sweep line turns while resumed.
 */
public class RadarView extends View implements SensorListener, LocationListener {

	/** Range steps of the outer ring in km. */
	private static final double[] RANGES_KM = { 0.1, 0.2, 0.4, 1, 2, 4, 8, 20, 40, 100, 200, 400, 1000, 2000, 4000, 10000, 20000, 40000 };
	private static final double MILES_PER_KM = 0.6213712;
	private static final double YARDS_PER_KM = 1093.6133;

	private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean useMetric;
	private double targetLatitude;
	private double targetLongitude;
	private Location myLocation;
	private float distanceKm;
	private float bearing;
	private float heading;
	private long sweepStart;
	private TextView distanceView;
	private Rose northRose;
	private TextView bearingView;
	private TextView accuracyView;
	private TextView latitudeView;
	private TextView longitudeView;
	private TextView altitudeView;

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gridPaint.setColor(0xff00ff00);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setTextSize(20);
		sweepPaint.setColor(0xff33ff33);
		sweepPaint.setStrokeWidth(2);
		targetPaint.setColor(0xffff3333);
	}

	public void setUseMetric(boolean useMetric) {
		this.useMetric = useMetric;
		updateTexts();
	}

	/** Target in microdegrees. */
	public void setTarget(int latE6, int lonE6) {
		targetLatitude = ((double) latE6) / GeoConstants.microScale;
		targetLongitude = ((double) lonE6) / GeoConstants.microScale;
		updateTexts();
	}

	public void setDistanceView(TextView distanceView) {
		this.distanceView = distanceView;
	}

	/** The rose turned to north, and the views for bearing, accuracy, latitude, longitude and altitude. */
	public void setNorthRose(Rose northRose, TextView bearingView, TextView accuracyView, TextView latitudeView,
			TextView longitudeView, TextView altitudeView, ImageView accuracyRose) {
		this.northRose = northRose;
		this.bearingView = bearingView;
		this.accuracyView = accuracyView;
		this.latitudeView = latitudeView;
		this.longitudeView = longitudeView;
		this.altitudeView = altitudeView;
	}

	/** Starts the sweep. */
	public void resume() {
		sweepStart = SystemClock.uptimeMillis();
		invalidate();
	}

	/** Stops the sweep. */
	public void pause() {
		sweepStart = 0;
	}

	private String formatDistance(double km) {
		if (useMetric) {
			return km < 1 ? String.format(Locale.US, "%.0fm", km * 1000) : String.format(Locale.US, km < 10 ? "%.1fkm" : "%.0fkm", km);
		}
		double miles = km * MILES_PER_KM;
		return miles < 1 ? String.format(Locale.US, "%.0fyd", km * YARDS_PER_KM) : String.format(Locale.US, miles < 10 ? "%.1fmi" : "%.0fmi", miles);
	}

	private void updateTexts() {
		if (myLocation == null) {
			return;
		}
		float[] results = new float[2];
		Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), targetLatitude, targetLongitude, results);
		distanceKm = results[0] / 1000;
		bearing = (results[1] + 360) % 360;
		if (distanceView != null) {
			distanceView.setText(formatDistance(distanceKm));
		}
		if (bearingView != null) {
			bearingView.setText(String.format(Locale.US, "%.0f\u00B0", bearing));
		}
		if (accuracyView != null) {
			accuracyView.setText(myLocation.hasAccuracy() ? formatDistance(myLocation.getAccuracy() / 1000) : "--");
		}
		if (latitudeView != null) {
			latitudeView.setText(String.format(Locale.US, "%.5f", myLocation.getLatitude()));
		}
		if (longitudeView != null) {
			longitudeView.setText(String.format(Locale.US, "%.5f", myLocation.getLongitude()));
		}
		if (altitudeView != null) {
			altitudeView.setText(myLocation.hasAltitude()
					? (useMetric ? String.format(Locale.US, "%.0fm", myLocation.getAltitude())
							: String.format(Locale.US, "%.0fft", myLocation.getAltitude() * 3.2808399))
					: "--");
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - 8;
		for (int ring = 1; ring <= 4; ring++) {
			canvas.drawCircle(cx, cy, radius * ring / 4, gridPaint);
		}
		canvas.drawLine(cx, cy - radius, cx, cy + radius, gridPaint);
		canvas.drawLine(cx - radius, cy, cx + radius, cy, gridPaint);

		if (sweepStart > 0) {
			double angle = Math.toRadians((SystemClock.uptimeMillis() - sweepStart) % 4000 * 360 / 4000.0);
			canvas.drawLine(cx, cy, cx + (float) (radius * Math.sin(angle)), cy - (float) (radius * Math.cos(angle)), sweepPaint);
			postInvalidate();
		}

		if (myLocation != null) {
			double range = RANGES_KM[RANGES_KM.length - 1];
			for (double step : RANGES_KM) {
				if (distanceKm <= step) {
					range = step;
					break;
				}
			}
			canvas.drawText(formatDistance(range), cx + 4, cy - radius + gridPaint.getTextSize(), gridPaint);
			double angle = Math.toRadians(bearing - heading);
			float r = (float) (radius * distanceKm / range);
			canvas.drawCircle(cx + (float) (r * Math.sin(angle)), cy - (float) (r * Math.cos(angle)), 8, targetPaint);
		}
	}

	/** Orientation sensor: values[0] (or values[3] when that is not a number) is the heading. */
	@Override
	public void onSensorChanged(int sensor, float[] values) {
		if (!Float.isNaN(values[0])) {
			heading = values[0];
		} else if (values.length > 3) {
			heading = values[3];
		}
		AppConfig.azimuth = heading;
		if (northRose != null) {
			northRose.invalidate();
		}
		postInvalidate();
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {
	}

	@Override
	public void onLocationChanged(Location location) {
		myLocation = location;
		updateTexts();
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
}
