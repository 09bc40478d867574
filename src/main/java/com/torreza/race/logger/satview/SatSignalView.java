/*
 * Draws a bar chart of satellite signal strength, one bar per satellite, coloured by SNR band,
 * with the value written above each bar and the PRN below it. Each onDraw first decides whether to
 * read satellites from the sorted list in AppConfig.settingsStore (external source) or from the
 * platform LocationManager's GpsStatus. It then lays out either source with the same geometry and
 * paints. The external path schedules a redraw after every frame, while the platform path is
 * repainted when onGpsStatusChanged posts an invalidate, which needs the hosting activity to
 * register this view as a GpsStatus listener. The dataSourceActive flag carries over between
 * frames.
 */
package com.torreza.race.logger.satview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.view.View;

import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.Prefs;
import com.torreza.race.logger.R;
import com.torreza.race.logger.nmea.SatelliteInfo;

import java.util.Vector;

public class SatSignalView extends View implements GpsStatus.Listener {
	private Paint gridPaint;
	private Paint faintGridPaint;
	/**
	 * Paints are built once in the constructor and shared by every frame; the red, yellow and
	 * green text paints also fill the bars of their SNR band.
	 */
	private Paint yellowTextPaint;
	private Paint redTextPaint;
	private Paint greenTextPaint;
	private Paint yellowStrokePaint;
	private Paint outlinePaint;
	private Paint idleLabelPaint;
	private Paint fixLabelPaint;
	private Paint largeIdlePaint;
	private Paint largeFixPaint;
	private Paint backgroundPaint;

	public SatSignalView(Context context) {
		this(context, null);
	}

	public SatSignalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SatSignalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Kept for the platform branch of onDraw, which checks the GPS provider and refreshes
		// GpsStatus on each frame.
		this.locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		gridPaint = new Paint();
		gridPaint.setColor(0xFFDDDDDD);
		gridPaint.setAntiAlias(true);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(1f);

		faintGridPaint = new Paint(gridPaint);
		faintGridPaint.setStrokeWidth(.5f);

		yellowTextPaint = new Paint();
		yellowTextPaint.setColor(0xFFFFFF00);
		yellowTextPaint.setAntiAlias(true);
		yellowTextPaint.setStyle(Paint.Style.FILL);
		// All label paints take their size from the same satsignal_font_size dimension, so bar
		// values and PRN labels scale together.
		yellowTextPaint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.satsignal_font_size));
		yellowTextPaint.setTextAlign(Paint.Align.CENTER);

		// The copy constructor carries over fill style, size and centre alignment from the yellow
		// paint and only the colour changes, so drawing at x + barWidth/2 centres a label over its
		// bar.
		redTextPaint = new Paint(yellowTextPaint);
		redTextPaint.setColor(0xFFFF0000);

		greenTextPaint = new Paint(yellowTextPaint);
		greenTextPaint.setColor(0xFF00FF00);

		yellowStrokePaint = new Paint(yellowTextPaint);
		this.yellowStrokePaint.setStyle(Paint.Style.STROKE);

		outlinePaint = new Paint();
		outlinePaint.setColor(0xFFFFFFFF);
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(1f);

		idleLabelPaint = new Paint();
		idleLabelPaint.setColor(0xFF00FF00);
		idleLabelPaint.setAntiAlias(true);
		idleLabelPaint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.satsignal_font_size));
		idleLabelPaint.setTextAlign(Paint.Align.CENTER);

		fixLabelPaint = new Paint(idleLabelPaint);

		// Used for PRNs above 64, so those labels are tinted blue instead of green.
		largeIdlePaint = new Paint();
		largeIdlePaint.setColor(0xFF636CFF);
		largeIdlePaint.setAntiAlias(true);
		largeIdlePaint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.satsignal_font_size));
		largeIdlePaint.setTextAlign(Paint.Align.CENTER);

		largeFixPaint = new Paint(largeIdlePaint);

		backgroundPaint = new Paint();
		// Colour 0 is fully transparent, so drawPaint with it in onDraw leaves whatever is behind
		// the view visible.
		backgroundPaint.setColor(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Bars stand on a baseline 40 px above the bottom, which leaves room for the PRN labels,
		// and an SNR of 50 spans height-60 px. With a height of 260, baseline is 220 and scale is
		// 4, so SNR 50 reaches y=20.
		int baseline = getHeight() - 40;
		float scale = (float) (getHeight() - 60) / 50.0f;
		int index = 0;
		float x = 0.0f;
		float snr = 0.0f;
		canvas.drawPaint(this.backgroundPaint);

		// The row has 20 slots of barWidth+6 px, and getWidth()/20 is integer division before the
		// floor. For a width of 480, barWidth = 24-6 = 18 and start = (480-480+6)/2 = 3, which
		// centres the row once the unused trailing gap is counted.
		float barWidth = (float) Math.floor(getWidth() / 20) - 6;
		float start = (getWidth() - (20 * (barWidth + 6)) + 6) / 2;

		// Decide whether satellite data comes from an external source
		// (Bluetooth, file or NMEA provider) instead of the platform GPS.
		if (Prefs.prefs_bt_support
				&& !Prefs.prefs_bt_address_server.equalsIgnoreCase("")
				&& !Prefs.prefs_bt_dual) {
			dataSourceActive = true;
		}
		if (Prefs.prefs_bt_support && Prefs.prefs_bt_mock) {
			dataSourceActive = true;
		}
		// Later checks override earlier ones. No Bluetooth support, or an empty, "not configured"
		// or "not active" category, forces the platform path, but a file or NMEA provider forces
		// the external path anyway. If no check matches, the previous frame's value is kept.
		if (!Prefs.prefs_bt_support) {
			dataSourceActive = false;
		}
		if (AppConfig.lastCategory == null
				|| AppConfig.lastCategory.equalsIgnoreCase("")
				|| AppConfig.lastCategory.equalsIgnoreCase("not configured")
				|| AppConfig.lastCategory.equalsIgnoreCase("not active")) {
			dataSourceActive = false;
		}
		if (Prefs.prefs_file_provider > 0) {
			dataSourceActive = true;
		}
		if (Prefs.prefs_nmea_provider > 0) {
			dataSourceActive = true;
		}

		if (dataSourceActive) {
			// Bars follow the order getSatellitesSorted returns, and index gives each satellite
			// the next slot.
			for (SatelliteInfo sat : (Vector<SatelliteInfo>) AppConfig.settingsStore.getSatellitesSorted()) {
				x = (start + (index * (barWidth + 6)));
				snr = sat.getSnr();
				// Negative SNR is clamped to 0, giving a flat bar labelled 0.
				if (snr <= 0) {
					snr = 0;
				}
				// Bands are: below 20 red, 20 to under 40 yellow, 40 to 50 green. Each band fills
				// the bar, writes the integer SNR 5 px above its top, then traces a white outline
				// over the fill.
				if (snr < 20.0f) {
					canvas.drawRect(x, baseline - (snr * scale), x + barWidth,
							baseline, redTextPaint);
					canvas.drawText(new Integer((int) snr).toString(), x
							+ (barWidth / 2), baseline - (snr * scale) - 5,
							redTextPaint);
					canvas.drawRect(x, baseline - (snr * scale), x + barWidth,
							baseline, outlinePaint);
				} else if (snr < 40.0f) {
					canvas.drawRect(x, baseline - (snr * scale), x + barWidth,
							baseline, yellowTextPaint);
					canvas.drawText(new Integer((int) snr).toString(), x
							+ (barWidth / 2), baseline - (snr * scale) - 5,
							yellowTextPaint);

					canvas.drawRect(x, baseline - (snr * scale), x + barWidth,
							baseline, outlinePaint);
				} else if (snr <= 50.0f) {
					canvas.drawRect(x, baseline - (snr * scale), x + barWidth,
							baseline, greenTextPaint);
					canvas.drawText(new Integer((int) snr).toString(), x
							+ (barWidth / 2), baseline - (snr * scale) - 5,
							greenTextPaint);
					canvas.drawRect(x, baseline - (snr * scale), x + barWidth,
							baseline, outlinePaint);

				} else {
					// Above 50 the bar is capped at the SNR-50 height so it stays on screen, but
					// the label still shows the real value. For example, 55 is written at baseline
					// - 50*scale - 5.
					canvas.drawRect(x, baseline - (50 * scale), x + barWidth,
							baseline, greenTextPaint);
					canvas.drawText(new Integer((int) snr).toString(), x
							+ (barWidth / 2), baseline - (50 * scale) - 5,
							greenTextPaint);
					canvas.drawRect(x, baseline - (50 * scale), x + barWidth,
							baseline, outlinePaint);

				}

				Integer prnInt = sat.getPrn();
				int spacer = getResources().getDimensionPixelSize(
						R.dimen.satsignal_spacer);
				// PRNs above 64 use the blue paints. A satellite used in the fix also gets "__"
				// drawn 2 px below its PRN, which reads as an underline.
				if (prnInt.intValue() > 64) {
					if (sat.isUsedInFix()) {
						canvas.drawText("__", x + (barWidth / 2), baseline
								+ 17 + spacer, largeFixPaint);

						canvas.drawText(prnInt.toString(), x + (barWidth / 2),
								baseline + 15 + spacer, largeFixPaint);

					} else {

						canvas.drawText(prnInt.toString(), x + (barWidth / 2),
								baseline + 15 + spacer, largeIdlePaint);
					}

				} else {
					if (sat.isUsedInFix()) {
						canvas.drawText("__", x + (barWidth / 2), baseline
								+ 17 + spacer, fixLabelPaint);
						canvas.drawText(prnInt.toString(), x + (barWidth / 2),
								baseline + 15 + spacer, fixLabelPaint);

					} else {

						canvas.drawText(prnInt.toString(), x + (barWidth / 2),
								baseline + 15 + spacer, idleLabelPaint);
					}
				}
				index++;
			}
			// Schedules another draw as soon as this one ends, so the external branch repaints
			// continuously instead of waiting for onGpsStatusChanged.
			this.postInvalidate();
		} else if (this.locationManager.isProviderEnabled("gps")) {
			try {
			// Passing the previous GpsStatus lets the platform refill that object instead of
			// allocating one per frame. If the call throws, gpsStatus keeps its earlier value,
			// which may still be null.
			gpsStatus = locationManager.getGpsStatus(gpsStatus);
			} catch (UnsupportedOperationException e) {
				// Android 12 and later refuse the GpsStatus API to apps that target above 30: no platform satellites
			}

			if (gpsStatus != null)
			for (GpsSatellite satellite : this.gpsStatus.getSatellites()) {
				x = (start + (index * (barWidth + 6)));
				// Unlike the external branch, SNR is not clamped here; bands, geometry and labels
				// follow the same rules.
				snr = satellite.getSnr();
				if (snr < 20.0f) {
					canvas.drawRect(x, baseline - (snr * scale), x + barWidth,
							baseline, redTextPaint);
					canvas.drawText(new Integer((int) snr).toString(), x
							+ (barWidth / 2), baseline - (snr * scale) - 5,
							redTextPaint);
					canvas.drawRect(x, baseline - (snr * scale), x + barWidth,
							baseline, outlinePaint);
				} else if (snr < 40.0f) {
					canvas.drawRect(x, baseline - (snr * scale), x + barWidth,
							baseline, yellowTextPaint);
					canvas.drawText(new Integer((int) snr).toString(), x
							+ (barWidth / 2), baseline - (snr * scale) - 5,
							yellowTextPaint);

					canvas.drawRect(x, baseline - (snr * scale), x + barWidth,
							baseline, outlinePaint);
				} else if (snr <= 50.0f) {
					canvas.drawRect(x, baseline - (snr * scale), x + barWidth,
							baseline, greenTextPaint);
					canvas.drawText(new Integer((int) snr).toString(), x
							+ (barWidth / 2), baseline - (snr * scale) - 5,
							greenTextPaint);
					canvas.drawRect(x, baseline - (snr * scale), x + barWidth,
							baseline, outlinePaint);

				} else {
					canvas.drawRect(x, baseline - (50 * scale), x + barWidth,
							baseline, greenTextPaint);
					canvas.drawText(new Integer((int) snr).toString(), x
							+ (barWidth / 2), baseline - (50 * scale) - 5,
							greenTextPaint);
					canvas.drawRect(x, baseline - (50 * scale), x + barWidth,
							baseline, outlinePaint);

				}

				Integer prnInt = new Integer(satellite.getPrn());
				int spacer = getResources().getDimensionPixelSize(
						R.dimen.satsignal_spacer);
				if (prnInt.intValue() > 64) {
					if (satellite.usedInFix()) {
						canvas.drawText("__", x + (barWidth / 2), baseline
								+ 17 + spacer, largeFixPaint);

						canvas.drawText(prnInt.toString(), x + (barWidth / 2),
								baseline + 15 + spacer, largeFixPaint);

					} else {

						canvas.drawText(prnInt.toString(), x + (barWidth / 2),
								baseline + 15 + spacer, largeIdlePaint);
					}

				} else {
					if (satellite.usedInFix()) {
						canvas.drawText("__", x + (barWidth / 2), baseline
								+ 17 + spacer, fixLabelPaint);
						canvas.drawText(prnInt.toString(), x + (barWidth / 2),
								baseline + 15 + spacer, fixLabelPaint);

					} else {

						canvas.drawText(prnInt.toString(), x + (barWidth / 2),
								baseline + 15 + spacer, idleLabelPaint);
					}
				}
				index++;
			}
		}
	}

	/**
	 * Reused across frames as the buffer handed to getGpsStatus; null until the first successful
	 * call.
	 */
	GpsStatus gpsStatus = null;
	LocationManager locationManager = null;

	@Override
	public void onGpsStatusChanged(int event) {
		// Every status event, whatever its type, only requests a redraw, and onDraw fetches fresh
		// GpsStatus itself. postInvalidate may be called from any thread.
		this.postInvalidate();
	}

	/**
	 * Public and kept between frames: onDraw recomputes it from the preferences each time but
	 * leaves it unchanged when none of its checks apply.
	 */
	public boolean dataSourceActive = false;
}
