package com.torreza.race.logger;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layers;

/**
 * Balloon marker that, when its balloon opens, keeps its position in MapStyles.lastTappedPosition
 * and posts onTap.
 */
final class TapMarker extends BalloonOverlayItem {

	final Handler handler;
	final Runnable onTap;

	TapMarker(LatLong position, Bitmap bitmap, Layers layers, Context context, Activity activity, Handler handler, Runnable onTap) {
		super(position, bitmap, 0, layers, context, activity);
		this.handler = handler;
		this.onTap = onTap;
	}

	@Override
	public boolean onTap(LatLong geoPoint, Point drawX, Point drawY) {
		boolean hit = super.onTap(geoPoint, drawX, drawY);
		if (hit) {
			MapStyles.lastTappedPosition = position;
			handler.post(onTap);
		}
		return hit;
	}
}
