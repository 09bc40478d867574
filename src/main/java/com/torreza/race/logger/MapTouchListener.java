/*
 * Forwards every touch on the view to gps.gestureDetector; when that returns false, the view's own
 * touch handling still runs.
 */
package com.torreza.race.logger;

import android.view.MotionEvent;
import android.view.View;

final class MapTouchListener
	implements View.OnTouchListener
{
	final GPS gps;

	MapTouchListener(GPS paramGPS)
	{
		this.gps = paramGPS;
	}

	public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
	{
		return this.gps.gestureDetector.onTouchEvent(paramMotionEvent);
	}
}
