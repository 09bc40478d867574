/*
 * Draws a square sky plot of GPS satellites with text in its corners. onMeasure sizes the view to
 * a square, then onDraw paints rings, crosshairs and an optional expanding pulse, and places each
 * satellite by azimuth and elevation, coloured by signal-to-noise ratio and tagged with its PRN.
 * Each frame picks the satellite source: AppConfig.externalGpsStatus when sourceActive ends up
 * true after the preference rules, otherwise the platform GpsStatus from LocationManager. setLabel
 * fills the corner texts, and redraws are requested by the sensor and GPS status callbacks and by
 * onDraw itself while the pulse or the external source is active.
 */
package com.torreza.race.logger.satview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorListener;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.Prefs;
import com.torreza.race.logger.R;
import com.torreza.race.logger.Rose;
import com.torreza.race.logger.nmea.SatelliteInfo;

import java.util.Vector;

public class SatViewView extends View implements SensorListener, GpsStatus.Listener {
	private static float metersToKm = 0.001f;
	private static float kmToMeters = 1000.0f;

	/**
	 * Radius steps in km; metricUnits and metricFormats share this index, so 0.4 km times 1000
	 * prints "400m" and 4 km times 1 prints "4.0km".
	 */
	private static double[] metricRanges = { 100*metersToKm, 200*metersToKm, 400*metersToKm, 1, 2, 4, 8, 20, 40, 100, 200, 400, 1000, 2000, 4000, 10000, 20000, 40000, 80000  };
	private static float[] metricUnits = { kmToMeters, kmToMeters, kmToMeters, kmToMeters, kmToMeters, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
	private static String[] metricFormats = { "%.0fm", "%.0fm", "%.0fm", "%.0fm", "%.0fm", "%.1fkm", "%.1fkm", "%.0fkm", "%.0fkm", "%.0fkm", "%.0fkm", "%.0fkm", "%.0fkm", "%.0fkm", "%.0fkm", "%.0fkm", "%.0fkm", "%.0fkm", "%.0fkm" };
	/**
	 * Same steps with kilometre labels that have no decimals, so 4 km prints "4km".
	 */
	private static String[] metricFormatsKm = { "%.0fm", "%.0fm", "%.0fm", "%.0fm", "%.0fm", "%.0fkm", "%.0fkm", "%.0fkm", "%.0fkm", "%.0fkm", "%.0fkm", "%.0fkm", "%.0fkm", "%.0fkm", "%.0fkm", "%.0fkm", "%.0fkm", "%.0fkm", "%.0fkm", "%.0fkm" };


	private static float kmPerYard = 0.0009144f;
	private static float kmPerMile = 1.609344f;
	private static float yardsPerKm = 1093.6133f;
	private static float milesPerKm = 0.6213712f;

	/**
	 * Imperial steps are stored in km so they compare with the metric ones; imperialUnits converts
	 * back, e.g. 100 yd is 0.09144 km, times 1093.6133 gives about 100 and prints "100yd", while 1
	 * mi is 1.609344 km, times 0.6213712 gives 1.0 and prints "1.0mi".
	 */
	private static double[] imperialRanges = { 100*kmPerYard, 200*kmPerYard, 400*kmPerYard, 1000*kmPerYard, 1*kmPerMile, 2*kmPerMile, 4*kmPerMile, 8*kmPerMile, 20*kmPerMile, 40*kmPerMile, 100*kmPerMile, 200*kmPerMile, 400*kmPerMile, 1000*kmPerMile, 2000*kmPerMile, 4000*kmPerMile, 10000*kmPerMile, 20000*kmPerMile, 40000*kmPerMile, 80000*kmPerMile };
	private static float[] imperialUnits = { yardsPerKm, yardsPerKm, yardsPerKm, yardsPerKm, milesPerKm, milesPerKm, milesPerKm, milesPerKm, milesPerKm, milesPerKm, milesPerKm, milesPerKm, milesPerKm, milesPerKm, milesPerKm, milesPerKm, milesPerKm, milesPerKm, milesPerKm, milesPerKm };
	private static String[] imperialFormats = { "%.0fyd", "%.0fyd", "%.0fyd", "%.0fyd", "%.1fmi", "%.1fmi", "%.1fmi", "%.1fmi", "%.0fmi", "%.0fmi", "%.0fmi", "%.0fmi", "%.0fmi", "%.0fmi", "%.0fmi", "%.0fmi", "%.0fmi", "%.0fmi", "%.0fmi", "%.0fmi" };
	/**
	 * Alternative imperial formats that show 1 mi as "1.00mi" and drop decimals from 4 mi upward.
	 */
	private static String[] imperialFormatsAlt = { "%.0fyd", "%.0fyd", "%.0fyd", "%.0fyd", "%.2fmi", "%.1fmi", "%.0fmi", "%.0fmi", "%.0fmi", "%.0fmi", "%.0fmi", "%.0fmi", "%.0fmi", "%.0fmi", "%.0fmi", "%.0fmi", "%.0fmi", "%.0fmi", "%.0fmi", "%.0fmi" };

	private int selectedIndex = -1;
	private String[] labelCache = new String[4];
    /**
     * Fraction of the outer radius at which onDraw counts the pulse as having passed and records
     * pulseEnd.
     */
    private float ringRatio;
    private boolean pulseActive = false;
    /**
     * Uptime in ms when the current pulse began; 0 means stopped, and a value in the future means
     * the pause before the next pulse.
     */
    private long pulseStartTime;
    /**
     * True until the pulse in flight passes blipRadius, so pulseEnd is written once per pulse.
     */
    private boolean pulseArmed;
    private long pulseEnd;
    /**
     * Passed back into getGpsStatus on each draw; it stays null where the platform refuses the
     * API.
     */
    GpsStatus gpsStatus = null;
    LocationManager locationManager = null;
    private Rect textBounds = new Rect();
    private float azimuth;
    private double targetY;
    private double targetX;
    private long lastUpdateTime = 0;
    /**
     * True draws satellites from AppConfig.externalGpsStatus and false from the platform; set by
     * SatViewToggleListener but overridden in onDraw by the preference rules.
     */
    public boolean sourceActive;

    private String topLeftText;
    private String bottomLeftText;
    private String topRightText;
    private String bottomRightText;
    private String topLeftSubText;
    private String bottomLeftSubText;
    private String topRightSubText;
    private String bottomRightSubText;
    /**
     * Multiplier onMeasure applies to both sides; 1.0 keeps the measured size.
     */
    public double scaleFactor;

    private Paint circlePaint;
    private Paint centerTextPaint;
    private Paint leftTextPaint;
    private Paint rightTextPaint;
    private Paint highlightTextPaint;
    private Paint backgroundPaint;
    private Paint pulseOuterPaint;
    private Paint pulseMidPaint;
    private Paint pulseInnerPaint;
    private Bitmap blipBitmap;
    private Bitmap cursorPointerBitmap;
    private Bitmap cursorPosBitmap;
    private Bitmap redDotBitmap;
    private Bitmap yellowDotBitmap;
    private Paint clearPaint;
    private float iconOffset;

    Context context=null;
    public SatViewView(Context context)
    {
        this(context, null);
        this.context=context;
    }
    public SatViewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context=context;
    }
    /**
     * The other two constructors end here; it builds the paints and bitmaps onDraw uses, so the
     * drawable resources must be bitmaps or the BitmapDrawable casts below throw.
     */
    public SatViewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sourceActive = false;
        topLeftText = "";
        bottomLeftText = "";
        topRightText = "";
        bottomRightText = "";
        topLeftSubText = "";
        bottomLeftSubText = "";
        topRightSubText = "";
        bottomRightSubText = "";
        scaleFactor = 1.0;
        this.context = context;
        // Used only by the platform satellite path in onDraw.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        
        circlePaint = new Paint();
        circlePaint.setColor(0xff00ff00);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(1);
        // Every text paint takes the same size from resources, and onDraw also uses that size as
        // the corner text margin.
        circlePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.satview_font_size));
        circlePaint.setTextAlign(Align.CENTER);
        
        centerTextPaint = new Paint();
        centerTextPaint.setColor(0xff00ff00);
        centerTextPaint.setAntiAlias(true);
        centerTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.satview_font_size));
        centerTextPaint.setTextAlign(Align.CENTER);
        
        leftTextPaint = new Paint();
        leftTextPaint.setColor(0xff00ff00);
        leftTextPaint.setAntiAlias(true);
        leftTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.satview_font_size));
        leftTextPaint.setTextAlign(Align.LEFT);
        
        this.rightTextPaint = new Paint();
        this.rightTextPaint.setColor(0xff00ff00);
        this.rightTextPaint.setAntiAlias(true);
        this.rightTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.satview_font_size));
        this.rightTextPaint.setTextAlign(Align.RIGHT);
                
        highlightTextPaint = new Paint();
        highlightTextPaint.setColor(0xff636cff);
        highlightTextPaint.setAntiAlias(true);
        highlightTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.satview_font_size));
        highlightTextPaint.setTextAlign(Align.CENTER);
        
        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xff191919);
        backgroundPaint.setStyle(Paint.Style.FILL);
        
        // The three pulse rings share one green with falling alpha (0xff, 0x77, 0x33) and are
        // drawn 2 px apart, which gives a fading trail.
        pulseOuterPaint = new Paint();
        pulseOuterPaint.setColor(0xff33ff33);
        pulseOuterPaint.setAntiAlias(true);
        pulseOuterPaint.setStyle(Paint.Style.STROKE);
        pulseOuterPaint.setStrokeWidth(2);
        
        pulseMidPaint = new Paint();
        pulseMidPaint.setColor(0x7733ff33);
        pulseMidPaint.setAntiAlias(true);
        pulseMidPaint.setStyle(Paint.Style.STROKE);
        pulseMidPaint.setStrokeWidth(2);
        
        pulseInnerPaint = new Paint();
        pulseInnerPaint.setColor(0x3333ff33);
        pulseInnerPaint.setAntiAlias(true);
        pulseInnerPaint.setStyle(Paint.Style.STROKE);
        pulseInnerPaint.setStrokeWidth(2);
        
        blipBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.blip)).getBitmap();
        cursorPointerBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.cur_pointer)).getBitmap();
        cursorPosBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.cur_pos)).getBitmap();
        redDotBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.red_dot)).getBitmap();
        yellowDotBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.yellow_dot)).getBitmap();

        clearPaint = new Paint();
        clearPaint.setColor(0x00000000);

        // Half the cursor pointer height, subtracted from both icon coordinates so each icon sits
        // roughly centred on its point.
        iconOffset = cursorPointerBitmap.getHeight() / 2;
    }

    /**
     * Converts micro-degree integers to degrees, e.g. 52500000 becomes 52.5.
     */
    public void setTarget(int gpsNodeLatitude, int gpsNodeLongitude) {
          targetY = ((double)gpsNodeLatitude) / GeoConstants.microScale;
          targetX = ((double)gpsNodeLongitude) / GeoConstants.microScale;
      }

      public void setDistanceView(final TextView distanceView) {
    	  
      }

      public void setNorthRose(final Rose northRose, final TextView tvHorizontalAngle, final TextView tvVerticalAngle, final TextView tvSatelliteCount, final TextView tvRoseDistance, final TextView tvTargetDirection, final ImageView ivCursorPos) {    	  
      }

      @Override
      protected void onDraw(final Canvas canvas) {
          super.onDraw(canvas);

          int baseOffset = 8;
          // The rings use w for both axes, relying on onMeasure making the view square; radius
          // leaves an 8 px margin.
          int w = this.getWidth() / 2;
          int radius = w-baseOffset;


          final Paint paint = circlePaint;
          final Paint textPaint = centerTextPaint;

          canvas.drawPaint(clearPaint);

          // Outer Ring
          canvas.drawCircle(w, w, radius, paint);

          // Inner Middle Ring
          canvas.drawCircle(w, w, (radius * 3) / 4, paint);

          // Outer Center Ring
          canvas.drawCircle(w, w, radius >> 1, paint);

          // Inner Center Ring
          canvas.drawCircle(w, w, radius >> 2, paint);

          // Pulse radius at which pulseEnd is recorded.
          int blipRadius = (int) (radius * this.ringRatio);

          // Expanding pulse rings, restarted one second after each sweep
          long now = SystemClock.uptimeMillis();
          // Pulses draw only when one has been started (pulseStartTime > 0) and pulseActive is
          // set.
          if ((this.pulseStartTime > 0) && (pulseActive)) {
              long elapsed = now - this.pulseStartTime;

          if (elapsed < 512) {
              // Grows from 0 to radius + 6 over 512 ms, since >> 9 divides by 512; with radius 200
              // and elapsed 256 the ring is 206 * 256 / 512 = 103 px.
              int pulseRadius = (int) (((radius + 6) * elapsed) >> 9);
              canvas.drawCircle(w, w, pulseRadius, pulseOuterPaint);
              canvas.drawCircle(w, w, pulseRadius - 2, pulseMidPaint);
              canvas.drawCircle(w, w, pulseRadius - 4, pulseInnerPaint);
              if (pulseRadius >= blipRadius) {
                  if (this.pulseArmed) {
                      this.pulseEnd = now;
                      this.pulseArmed = false;
                  }
              }

          } else {
              // Moving the start into the future makes elapsed negative for the next second,
              // keeping pulseRadius below zero until the next sweep begins.
              this.pulseStartTime = now + 1000;
              this.pulseArmed = true;
          }
              // Requests the next frame, which drives the animation while a pulse is running or
              // waiting.
              this.postInvalidate();
          }


          // The four axis lines run from 6 px outside the inner ring to 6 px beyond the outer
          // ring, and the two short diagonals mark the centre with a small cross.
          canvas.drawLine(w, w-(radius>>2)+6, w, ((w)-radius)-6, paint);
          canvas.drawLine(w, w+(radius>>2)-6, w, (w+radius)+6, paint);
          canvas.drawLine(w-(radius>>2)+6, w, (w-radius)-6, w, paint);
          canvas.drawLine(w+(radius>>2)-6, w, (w+radius)+6, w, paint);
          canvas.drawLine(w-4, w-4, w+4, w+4, paint);
          canvas.drawLine(w-4, w+4, w+4, w-4, paint);


          float centerY = this.getHeight() / 2;
          float centerX = this.getWidth() / 2;
          // Pixels per degree of elevation: 90 degrees spans half the shorter side minus the 8 px
          // margin, e.g. a 400 px view gives (200 - 8) / 90 ≈ 2.13 px.
          float scaleX = (((Math.min(this.getHeight(), this.getWidth())/2)-8) / 90.0f);

          // The rules run in order and later ones win. Bluetooth with a server address and not
          // dual, or Bluetooth mock, turns the external source on. No Bluetooth, or an empty, "not
          // configured" or "not active" category, turns it off. A file or NMEA provider turns it
          // on regardless. When no rule matches, the earlier value, such as one set by the toggle
          // listener, stands.
          if (Prefs.prefs_bt_support && (!Prefs.prefs_bt_address_server.equalsIgnoreCase("")) && (!Prefs.prefs_bt_dual)) {
              this.sourceActive = true;
          }
          if (Prefs.prefs_bt_support && (Prefs.prefs_bt_mock)) {
              this.sourceActive = true;
          }
          if (!Prefs.prefs_bt_support) {
              sourceActive = false;
          }

          if ((AppConfig.lastCategory == null) || (AppConfig.lastCategory.equalsIgnoreCase("")) || (AppConfig.lastCategory.equalsIgnoreCase("not configured")) || (AppConfig.lastCategory.equalsIgnoreCase("not active"))) {
              this.sourceActive = false;
          }

          if (Prefs.prefs_file_provider > 0) {
              sourceActive = true;
          }
          if (Prefs.prefs_nmea_provider > 0) {
              sourceActive = true;
          }

          if (sourceActive) {
              // The cast assumes getSatellitesSorted returns a Vector of SatelliteInfo; satellites
              // are drawn in that order, so later ones paint over earlier ones.
              for (SatelliteInfo singleSatellite: (Vector<SatelliteInfo>) AppConfig.externalGpsStatus.getSatellitesSorted()) {
                  float x;
                  float y;

                  // Projects with north up and east right, at (90 - elevation) * scaleX from the
                  // centre. For azimuth 0 and elevation 0, a is -90 degrees, angleCos is 0,
                  // angleSin is 1 and dist is -90 * scaleX, so y lands 90 * scaleX above the
                  // centre. Azimuth 90 gives angleCos -1 and puts the satellite to the right, and
                  // elevation 90 puts it at the centre.
                  float a = (float) (-(singleSatellite.getAzimuth() + 90) * Math.PI / 180);
                  float angleCos = (float) Math.cos(a);
                  float angleSin = -(float) Math.sin(a);
                  float e = singleSatellite.getElevation() - 90;
                  // e exceeds 90 only for an elevation above 180; such entries are skipped, and so
                  // are negative azimuths.
                  if (e > 90) {
                      continue;
                  }
                  if (singleSatellite.getAzimuth() < 0) {
                      continue;
                  }
                  float dist = e * scaleX;

                  // Rounded to whole pixels and shifted by iconOffset, giving the bitmap's
                  // top-left corner.
                  x = Math.round(centerX + (angleCos * dist) - iconOffset);
                  y = Math.round(centerY + (angleSin * dist) - iconOffset);

                  float snr = singleSatellite.getSnr();
                  // Zero or negative SNR is clamped to 0 and still drawn in red; NaN fails both
                  // comparisons, stays NaN and is skipped by the next test.
                  if (snr <= 0) {
                      snr = 0;
                  }
                  if (!(snr >= 0)) {
                      continue;
                  } else if (snr < 20) {
                      canvas.drawBitmap(redDotBitmap, x, y, paint);
                  } else if (snr < 40) {
                      canvas.drawBitmap(yellowDotBitmap, x, y, paint);
                  } else {
                      canvas.drawBitmap(cursorPointerBitmap, x, y, paint);
                  }

                  // Draw the satellite number
                  Integer markerID = singleSatellite.getPrn();
                  // PRNs above 64 use the highlight paint and the rest the centre paint; the
                  // number is centred on the icon's top-left corner.
                  if (markerID > 64) {
                      canvas.drawText(new String(markerID.toString()), x, y, highlightTextPaint);
                  } else {
                      canvas.drawText(new String(markerID.toString()), x, y, textPaint);
                  }
              }

              // While the external source is in use, each frame requests the next one.
              this.postInvalidate();

          } else {
              // The platform path draws satellites only while the GPS provider is enabled.
              if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                  try {
                  // Passing the previous object lets the platform refill it instead of creating a
                  // new one.
                  gpsStatus = locationManager.getGpsStatus(gpsStatus);
                  } catch (UnsupportedOperationException e) {
                      // Android 12 and later refuse the GpsStatus API to apps that target above 30: no platform satellites
                  }
                  if (gpsStatus != null)
                  for (GpsSatellite singleSatellite : gpsStatus.getSatellites()) {
                      float x;
                      float y;

                      float a = (float) (-(singleSatellite.getAzimuth() + 90) * Math.PI / 180);
                      float angleCos = (float) Math.cos(a);
                      float angleSin = -(float) Math.sin(a);
                      float e = singleSatellite.getElevation() - 90;
                      if (e > 90) {
                          continue;
                      }
                      if (singleSatellite.getAzimuth() < 0) {
                          continue;
                      }
                      // Unlike the external path, this one also skips negative PRNs and does not
                      // clamp SNR.
                      if (singleSatellite.getPrn() < 0) {
                          continue;
                      }
                      float dist = e * scaleX;

                      x = Math.round(centerX + (angleCos * dist) - iconOffset);
                      y = Math.round(centerY + (angleSin * dist) - iconOffset);
             
                      float snr = singleSatellite.getSnr();
                      if (snr < 20) {
                          canvas.drawBitmap(redDotBitmap, x, y, paint);
                      } else if (snr < 40) {
                          canvas.drawBitmap(yellowDotBitmap, x, y, paint);
                      } else {
                          canvas.drawBitmap(cursorPointerBitmap, x, y, paint);
                      }
                      
                      // Draw the satellite number
                      Integer markerID = new Integer(singleSatellite.getPrn());
                      if (markerID > 64) {
                          canvas.drawText(new String(markerID.toString()), x, y, highlightTextPaint);
                      } else {
                          canvas.drawText(new String(markerID.toString()), x, y, textPaint);
                      }
              
                  } 
              }
          }


          // The corner margin is one font size and sub-lines sit one more font size inward, so a
          // top sub-line appears below its main line and a bottom sub-line above it.
          int offset = getResources().getDimensionPixelSize(R.dimen.satview_font_size);
          int offset2 = getResources().getDimensionPixelSize(R.dimen.satview_font_size) + offset;
          // An empty string marks an unused corner and is not drawn.
          if (! this.topLeftText.equalsIgnoreCase("")) {
              canvas.drawText(this.topLeftText, offset, offset, leftTextPaint);
          }
          if (! this.bottomLeftText.equalsIgnoreCase("")) {
              canvas.drawText(this.bottomLeftText, offset, this.getHeight()-offset, leftTextPaint);
          }
          if (! this.topRightText.equalsIgnoreCase("")) {
              canvas.drawText(this.topRightText, this.getWidth()-offset, offset, rightTextPaint);
          }
          if (! this.bottomRightText.equalsIgnoreCase("")) {
              canvas.drawText(this.bottomRightText, this.getWidth()-offset, this.getHeight()-offset, rightTextPaint);
          }
          if (! this.topLeftSubText.equalsIgnoreCase("")) {
              canvas.drawText(this.topLeftSubText, offset, offset2, leftTextPaint);
          }
          if (! this.bottomLeftSubText.equalsIgnoreCase("")) {
              canvas.drawText(this.bottomLeftSubText, offset, this.getHeight()-offset2, leftTextPaint);
          }
          if (! this.topRightSubText.equalsIgnoreCase("")) {
              canvas.drawText(this.topRightSubText, this.getWidth()-offset, offset2, rightTextPaint);
          }
          if (! this.bottomRightSubText.equalsIgnoreCase("")) {
              canvas.drawText(this.bottomRightSubText, this.getWidth()-offset, this.getHeight()-offset2, rightTextPaint);
          }

      }

    /**
     * Stores the corner texts onDraw prints; subLabel must not be null, and an empty one clears
     * the sub-line. For bottom corners with a sub-label the two are swapped because that sub-line
     * is drawn above the main line: setLabel(BOTTOM_LEFT, "A", "B") prints "A" at height minus two
     * font sizes and "B" below it, the same order as a top corner. An unknown position changes
     * nothing.
     */
    public final void setLabel(int position, String label, String subLabel) {
        if (position == SatViewModes.TOP_LEFT) {
            // top left
            if (subLabel.equalsIgnoreCase("")) {
                topLeftText = label;
                topLeftSubText = "";
            } else {
                topLeftText = label;
                topLeftSubText = subLabel;
            }

        } else if (position == SatViewModes.BOTTOM_LEFT) {
            if (subLabel.equalsIgnoreCase("")) {
                bottomLeftSubText = "";
                bottomLeftText = label;
            } else {
                bottomLeftSubText = label;
                bottomLeftText = subLabel;
            }

        } else if (position == SatViewModes.TOP_RIGHT) {
            if (subLabel.equalsIgnoreCase("")) {
                topRightText = label;
                topRightSubText = "";
            } else {
                topRightText = label;
                topRightSubText = subLabel;
            }

        } else if (position == SatViewModes.BOTTOM_RIGHT) {
            if (subLabel.equalsIgnoreCase("")) {
                bottomRightSubText = "";
                bottomRightText = label;
            } else {
                bottomRightSubText = label;
                bottomRightText = subLabel;
            }
        }

    }

    public void onAccuracyChanged(int sensor, int accuracy) {

    }

    /**
     * Uses values[0] as the heading unless it is NaN, then values[3] when the array has more than
     * three entries; otherwise nothing is stored. The heading goes to both AppConfig.azimuth and
     * the local field, and a redraw follows in every case.
     */
    public void onSensorChanged(int sensor, float[] values) {
        if (!Float.isNaN(values[0])) {
            AppConfig.azimuth = values[0];
            azimuth = values[0];
        } else if (values.length > 3) {
            // Fall back to the fourth value when the first one is not a number
            AppConfig.azimuth = values[3];
            azimuth = values[3];
        }

        this.postInvalidate();
    }

    /**
     * Arms a pulse that starts now; onDraw shows it only if pulseActive is also true.
     */
    public final void startPulse() {
        this.pulseStartTime = SystemClock.uptimeMillis();
        this.pulseArmed = true;
    }

      /**
       * A zero start time makes onDraw skip the pulse; the armed flag is left as it was.
       */
      public final void stopPulse() {
          this.pulseStartTime = 0;
      }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        // Both sides take the spec with the smaller size, falling back to the width spec when
        // heightMeasureSpec is 0; when the sizes are equal mh keeps the height spec, so the sizes
        // match but the modes may differ.
        int mw, mh;
        
      //Square
        mw = heightMeasureSpec == 0 ? widthMeasureSpec : (MeasureSpec.getSize(heightMeasureSpec) < MeasureSpec.getSize(widthMeasureSpec) ? heightMeasureSpec : widthMeasureSpec);
        mh = (heightMeasureSpec == 0 || MeasureSpec.getSize(mw) < MeasureSpec.getSize(heightMeasureSpec)) ? mw : heightMeasureSpec;
        int wMode = MeasureSpec.getMode(mw);
        int hMode = MeasureSpec.getMode(mh);
        double wSize = MeasureSpec.getSize(mw);
        double hSize = MeasureSpec.getSize(mh);
        // With useActionBarDefault the display size replaces the specs: the shorter screen side
        // times 0.82 sets both sides, e.g. 480 x 800 gives 393.6.
        if (AppConfig.useActionBarDefault) {
            Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            wSize = display.getWidth();  // deprecated
            hSize = display.getHeight();  // deprecated
            if (hSize < wSize) {
                wSize = hSize;
            }
            Paint p = new Paint();
            p.setTextSize(12);
            hSize = wSize*0.82;
            wSize = hSize;
        }
        // scaleFactor applies to both sides, then any height of 320 px or less shrinks both by a
        // further 0.8, e.g. 262.4 becomes 209.92, which the casts below truncate to 209.
        wSize = wSize * this.scaleFactor;
        hSize = hSize * this.scaleFactor;
        if (hSize <= 320) {
            wSize = wSize * 0.8;
            hSize = hSize * 0.8;            
        }
        
        // The new sizes are passed on with the modes of the specs chosen above.
        super.onMeasure(MeasureSpec.makeMeasureSpec((int)wSize, wMode), MeasureSpec.makeMeasureSpec((int)hSize, hMode));
        

    }

    public void onGpsStatusChanged(int event) {
    	// Any GPS status event triggers a redraw, which reads the satellites again in onDraw.
    	this.postInvalidate();
    }

      }
