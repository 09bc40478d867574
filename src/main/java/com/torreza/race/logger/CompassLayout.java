/*
 * Keeps its children turned against the compass heading. onSensorChanged stores the latest heading
 * under this object's lock and invalidates. dispatchDraw then rotates the canvas by minus that
 * angle around the view centre and draws the children through canvasWrapper. onMeasure makes each
 * child a square as wide as the diagonal of the larger side and onLayout centres it, so the
 * rotated children still fill the view. Nothing is drawn while mapViewer.service is null.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.SensorListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

final class CompassLayout extends ViewGroup implements SensorListener {

    final MapViewer mapViewer;

    /**
     * Latest heading, written by the sensor callback and read on every draw as the rotation in
     * degrees.
     */
    private float rotation = 0.0f;
	private final FilteredCanvas canvasWrapper = new FilteredCanvas();

	public CompassLayout(final MapViewer mapViewer, final Context context) {
		super(context);
		this.mapViewer = mapViewer;
	}

	@Override
	public final void onSensorChanged(final int sensor, final float[] values) {
		synchronized (this) {
			if (!Float.isNaN(values[0])) {
				rotation = values[0];
            } else {
                // When the first value is NaN, the fourth entry is used if the array has one;
                // otherwise the previous rotation is kept.
                if (values.length > 3) { 
                	rotation = values[3];
                }
			}
			invalidate();
		}
	}

	@Override
	protected final void dispatchDraw(final Canvas canvas) {
        if (mapViewer.service != null) {
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			// Rotation is set before the children draw, and restore() below undoes it so later
			// drawing on this canvas is unrotated.
			canvas.rotate(-rotation, 0.5f * getWidth(), 0.5f * getHeight());
			canvasWrapper.target = canvas;
			super.dispatchDraw(canvasWrapper);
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
			// Children are larger than the view, so these offsets are negative: a 1414-pixel child
			// in a 1000-pixel-wide view gets childLeft (1000 - 1414) / 2 = -207.
			final int childLeft = (width - childWidth) / 2;
			final int childTop = (height - childHeight) / 2;
			view.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
		}
	}

	@Override
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int size;
		// children get the diagonal of the larger side so they still cover the view when rotated
		if (w > h) {
			// For a 1000 by 600 view, w is larger, so both child dimensions become (int)(1000 *
			// 1.4142135) = 1414, exactly.
			size = MeasureSpec.makeMeasureSpec((int) (w * 1.4142135f), MeasureSpec.EXACTLY);
		} else {
			size = MeasureSpec.makeMeasureSpec((int) (h * 1.4142135f), MeasureSpec.EXACTLY);
		}
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(size, size);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public final boolean dispatchTouchEvent(final MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	public final void onAccuracyChanged(int sensor, int accuracy) {
	}

}
