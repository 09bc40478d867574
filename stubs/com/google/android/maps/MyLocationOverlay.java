// Stand-in for the Google Maps add-on's MyLocationOverlay: only its compass drawing is used; it
// draws a plain needle turned by the bearing.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class MyLocationOverlay extends Overlay {
	private final Paint north = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint south = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLocationOverlay(Context context, MapView mapView) {
		north.setColor(Color.RED);
		north.setStrokeWidth(4f);
		south.setColor(Color.DKGRAY);
		south.setStrokeWidth(4f);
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
