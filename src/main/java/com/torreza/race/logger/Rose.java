/*
 * An ImageView compass rose: on each draw it picks a target from AppConfig based on the mode
 * field, rotates the canvas around its centre toward that target or toward north, and writes a
 * matching degree or text readout into an optional TextView. Only then is the image itself drawn.
 * The mode chooses both where the target comes from and which rotation formula applies, and
 * setTarget supplies the target for modes that do not replace it. The bearing field carries the
 * last nonzero GPS bearing across draws.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreza.DebugLog;
import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.GeoPosition;

public class Rose extends ImageView {
	String tag="UGL_Rose";
	public TextView readout;
	/**
	 * Modes 1, 2, 4 and 5 fix the target, 10–16 prefer currentDestination and 17–19 prefer
	 * currentPoint; a value matched by no drawing branch below falls through to the
	 * azimuth-relative compass.
	 */
	public int mode=0;
	private GeoPosition target;
	/**
	 * Updated only by modes 11, 18 and 16, and only from a nonzero GPS bearing, so a zero reading
	 * keeps the previous value.
	 */
	double bearing=0;
	public Rose(Context context) {
		super(context);
	}

	public Rose(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Rose(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setTarget(GeoPosition target) {
		this.target = target;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		int canvasHeight = this.getHeight();
		int canvasWidth = this.getWidth();
	Double d;

	AdvLocation nowLoc;

	DebugLog.logVerbose("UpdateView","mode = " + mode);
	if (mode==1) target=AppConfig.currentDestination;
	if (mode==2) target=AppConfig.currentPoint;
	if (mode==4) target=AppConfig.startPoint;
	if (mode==5) target=AppConfig.endPoint;

	if (mode>=10 && mode<=16) {
		if(AppConfig.currentDestination!=null) {
			target = AppConfig.currentDestination;
		}
	}

	// With no destination in modes 10–16, targetPoint is used only when prefs_geofences is
	// positive; otherwise the target left from earlier draws or setTarget stays.
	if (AppConfig.currentDestination == null && (mode>=10 && mode <= 16)) {
			if (Prefs.prefs_geofences>0) {
				target = AppConfig.targetPoint;
			}
		}

	if (mode>=17 && mode<=19) {
		if(AppConfig.currentPoint!=null) {
			target = AppConfig.currentPoint;
		}
	}

	// Shows "--" for a missing target in modes 10 and up; the branches below may overwrite it.
	if (mode>=10) {
		if (target == null && readout!=null)
			readout.setText("--");
	}

	if ((mode==3 || mode==13)) {
		try {
			// Subtracting the azimuth turns the image's top toward north; for example, an azimuth
			// of 90 gives a rotation of 270.
			int rot=(int)(360 - AppConfig.azimuth);
			canvas.rotate(rot, canvasWidth / 2,canvasHeight / 2);
			if (readout!=null)
				readout.setText("North");
		} catch (Exception e) {
			DebugLog.logDebug(tag, "onDraw error: " + e.toString());
		}
	}
	else if (mode==11 || mode==18) {
		// target bearing relative to bearing and azimuth
		try {
			Location loc = AppConfig.getLastLocation();
			if (loc != null) {
				if (target!=null) {
					d = AppConfig.bearingBetween((new GeoPosition(loc)).getGeoPoint(), target.getGeoPoint());
					double newBearing =loc.getBearing();
					if (newBearing!=0.0)
						bearing=newBearing;
					// convert to positive number
					while (d.floatValue() - bearing < 0)
						d = d + 360;
					// After the loop d is at least bearing, so rel is the target's angle clockwise
					// from the direction of travel; for example, target 10 and bearing 350 make d
					// 370 and rel 20.
					double rel = d.floatValue() - bearing;
					// A bearing of zero means no heading has been seen yet, so nothing is rotated.
					if (bearing!=0) {
						// With the example above, 360 - (350 - 370) gives 380, the same as 20
						// degrees.
						int rot = (int) (360 - (bearing - d.floatValue()));
						canvas.rotate(rot, canvasWidth / 2, canvasHeight / 2);
						if (readout != null)
							readout.setText(AppConfig.padInt5((int) rel) + "\u00B0");
					}
					else
						if (readout != null)
							readout.setText("--");
					}
				}
			}
	 catch (Exception e) {
		DebugLog.logError(tag, "onDraw error: " + e);
	} catch (NoClassDefFoundError e) {
		DebugLog.logError(tag, "onDraw error: " + e);
	}
	}
	else if (mode==12 || mode==19) {
		try {
			AdvLocation loc = AppConfig.getLastLocation();
			if (loc != null && target!=null) {
				d = AppConfig.bearingBetween((new GeoPosition(loc)).getGeoPoint(),  target.getGeoPoint());
				// Rotates by the absolute bearing to the target, without regard to device azimuth.
				canvas.rotate((int) (double) d, canvasWidth / 2, canvasHeight / 2);
				if (readout != null)
					readout.setText(AppConfig.padInt5((int) (double) d) + "\u00B0");
			}
		} catch (Exception e) {
			DebugLog.logError(tag, "onDraw error: " + e);
		} catch (NoClassDefFoundError e) {
			DebugLog.logError(tag, "onDraw error: " + e);
		}
	}
	else if (mode == 14) {
		// Plain North
		try {
			nowLoc = AppConfig.getLastLocation();
			// Rotation uses the bearing from the current fix to latitude 90.
			GeoPosition pole = new GeoPosition(90.0, 0.0, 0.0);
			if (nowLoc != null) {
				d = AppConfig.bearingBetween((new GeoPosition(nowLoc)).getGeoPoint(), pole.getGeoPoint());
				int rot = (int) (double) d;
				canvas.rotate(rot, canvasWidth / 2, canvasHeight / 2);
				if (readout != null)
					readout.setText("North");
			}
		} catch (Exception e) {
			DebugLog.logError(tag, "onDraw error: " + e);
		} catch (NoClassDefFoundError e) {
			DebugLog.logError(tag, "onDraw error: " + e);
		}

	}
	else if (mode == 15) {
		// Display device bearing
		try {
			double currentGpsBearing = AppConfig.azimuth;
			if (readout != null)
				readout.setText(AppConfig.padInt5((int) currentGpsBearing) + "\u00B0");
		} catch (Exception e) {
			DebugLog.logError(tag, "onDraw error: " + e);
		} catch (NoClassDefFoundError e) {
			DebugLog.logError(tag, "onDraw error: " + e);
		}

	}	else if (mode == 16) {
		// Display GPS bearing
		try {
			Location lastLoc = AppConfig.getLastLocation();
			if (lastLoc != null) {
				if (lastLoc.getBearing() != 0.0)
					bearing = lastLoc.getBearing();
				if (readout != null) {
					if (bearing==0)
						readout.setText("--");
					else
					readout.setText(AppConfig.padInt5((int) bearing) + "\u00B0");
				}
			}
		} catch (Exception e) {
			DebugLog.logError(tag, "onDraw error: " + e);
		} catch (NoClassDefFoundError e) {
			DebugLog.logError(tag, "onDraw error: " + e);
		}

	}	else {
		// default, compass navigation
		try {
			nowLoc = AppConfig.getLastLocation();
			if (nowLoc != null && target != null) {
				 d = AppConfig.bearingBetween((new GeoPosition(nowLoc)).getGeoPoint(), target.getGeoPoint());
				// Rotates by the target bearing minus the device azimuth; for example, azimuth 30
				// and d 50 give 380, which is 20 degrees.
				int rot = (int) (360.0 - (AppConfig.azimuth - d.floatValue()));
				canvas.rotate(rot, canvasWidth / 2, canvasHeight / 2);
				// convert to positive number
				while (d.floatValue() - AppConfig.azimuth < 0)
					d = d + 360;
				// The loop above raises d past the azimuth, so for d 10 and azimuth 350 the
				// readout is 20 rather than -340.
				if (readout != null)
					readout.setText(AppConfig.padInt5((int) (d.floatValue() - AppConfig.azimuth)) + "\u00B0");
			}
		} catch (Exception e) {
			DebugLog.logError(tag, "onDraw error: " + e);
		} catch (NoClassDefFoundError e) {
			DebugLog.logError(tag, "onDraw error: " + e);
		}
	}

		// Drawn last so the image lands on the already rotated canvas.
		super.onDraw(canvas);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		DebugLog.logDebug(tag, "onTouchEvent: " + ev.getAction());
		 // Only logs the action; handling stays with ImageView.
		 return super.onTouchEvent(ev);
	}
}
