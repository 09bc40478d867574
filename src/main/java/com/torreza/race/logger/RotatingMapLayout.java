/*
 * Layout that rotates its children against a sensor heading. onSensorChanged stores the angle and
 * requests a redraw, and dispatchDraw rotates the canvas by the negated angle around the view
 * centre and draws the children through the FilteredCanvas holder. onMeasure and onLayout make
 * each child a centred square whose side is the view's larger side times the square root of 2, so
 * the child covers the view at any angle.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.SensorListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

final class RotatingMapLayout extends ViewGroup implements SensorListener {
	private final MapViewerV2 viewer;
	private final FilteredCanvas canvasHolder = new FilteredCanvas();
	private float rotationDegrees = 0;
	public RotatingMapLayout(final MapViewerV2 sv, final Context context) {
		super(context);
		this.viewer = sv;
	}
	@Override
	public final void onSensorChanged(int sensor, float[] values) {
		synchronized (this) {
			// Uses values[0] unless it is NaN, then values[3] when present; otherwise the old
			// angle stays, though invalidate still runs.
			if (!Float.isNaN(values[0])) {
				rotationDegrees = values[0];
			} else if (values.length > 3) {
				rotationDegrees = values[3];
			}
			invalidate();
		}
	}
	@Override
	protected final void dispatchDraw(final Canvas canvas) {
		if (viewer.gpsService != null) {
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			// The negative angle turns the content against the heading around the centre; at 90
			// degrees the children are drawn turned 90 degrees counter-clockwise.
			canvas.rotate(-rotationDegrees, getWidth() * 0.5f, getHeight() * 0.5f);
			canvasHolder.target = canvas;
			// Children draw into canvasHolder, which targets the rotated canvas, and restore then
			// undoes the rotation. Nothing is drawn while gpsService is null.
			super.dispatchDraw(canvasHolder);
			canvas.restore();
		}
	}
	@Override
	protected final void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		final int width = getWidth();
		final int height = getHeight();
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View view = getChildAt(i);
			final int childWidth = view.getMeasuredWidth();
			final int childHeight = view.getMeasuredHeight();
			// Centres each child; because the child is larger than the view the offsets are
			// negative, for example (800 - 1131) / 2 = -165.
			final int childLeft = (width - childWidth) / 2;
			final int childTop = (height - childHeight) / 2;
			view.layout(childLeft, childTop, childWidth + childLeft, childHeight + childTop);
		}
	}
	@Override
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int sizeSpec;
		final int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		if (w > h) {
			// For an 800 by 480 view the child becomes a 1131 pixel square, at least as long as
			// the view's diagonal of about 933.
			sizeSpec = MeasureSpec.makeMeasureSpec((int) (w * 1.41421356237f), MeasureSpec.EXACTLY);
		} else {
			sizeSpec = MeasureSpec.makeMeasureSpec((int) (h * 1.41421356237f), MeasureSpec.EXACTLY);
		}
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(sizeSpec, sizeSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
	public final boolean dispatchTouchEvent(final MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public final void onAccuracyChanged(int sensor, int accuracy) {
	}
}
