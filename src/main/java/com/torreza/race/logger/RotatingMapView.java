/*
 * Hosts the map and turns it by the sensor heading. Sensor callbacks store the heading and request
 * a redraw. Drawing happens only while the service is bound: it rotates the canvas by the negative
 * heading about the view center and hands children a ForwardingCanvas that wraps it. Children are
 * measured larger than the view and centered.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.SensorListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

final class RotatingMapView extends ViewGroup implements SensorListener {
	final MapViewerOfflineNew mapViewer;
	private final ForwardingCanvas canvasWrapper;
	private float rotationDegrees;

	public RotatingMapView(MapViewerOfflineNew viewer, Context context) {
		super(context);
		canvasWrapper = new ForwardingCanvas();
		rotationDegrees = 0.0F;
		mapViewer = viewer;
	}

	public void onAccuracyChanged(int sensor, int accuracy) {
	}

	public void onSensorChanged(int sensor, float values[]) {
		synchronized (this) {
			// A NaN first value falls back to the fourth value when there is one; otherwise the
			// old heading stays.
			if (!Float.isNaN(values[0]))
				rotationDegrees = values[0];
			else
			if (values.length > 3)
				rotationDegrees = values[3];
			invalidate();
		}
	}

	protected void dispatchDraw(Canvas canvas) {
		if (mapViewer.gpsService != null) {
			// The canvas is saved before rotating and restored after the children draw, so the
			// rotation does not carry over to later drawing.
			canvas.save(1);
			canvas.rotate(-rotationDegrees, getWidth() * 0.5F, getHeight() * 0.5F);
			canvasWrapper.delegate = canvas;
			super.dispatchDraw(canvasWrapper);
			canvas.restore();
		}
	}

	protected void onLayout(boolean remeasure, int l, int t, int r, int b) {
		int width = getWidth();
		int height = getHeight();
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			int measuredWidth = view.getMeasuredWidth();
			int measuredHeight = view.getMeasuredHeight();
			// A child larger than the view gets negative offsets. For example, a view 400 wide
			// with a child 565 wide gives x = -165 / 2 = -82.
			int x = (width - measuredWidth) / 2;
			int y = (height - measuredHeight) / 2;
			view.layout(x, y, x + measuredWidth, y + measuredHeight);
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// children get the diagonal of the larger side so the rotated map always covers the view
		int childSpec;
		// 0x40000000 is MeasureSpec.EXACTLY. For example, a 480 x 800 view measures each child as
		// exactly 1131 x 1131.
		if (width > height)
			childSpec = android.view.View.MeasureSpec.makeMeasureSpec((int)(width * 1.4142135F), 0x40000000);
		else
			childSpec = android.view.View.MeasureSpec.makeMeasureSpec((int)(height * 1.4142135F), 0x40000000);
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			view.measure(childSpec, childSpec);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public boolean dispatchTouchEvent(MotionEvent motionevent) {
		return super.dispatchTouchEvent(motionevent);
	}
}
