package com.torreza.race.logger;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapFile;

/**
 * Paints, markers and the offline tile layer of the mapsforge maps, and the positions that taps
 * on them leave for the runnables they post.
 */
final class MapStyles {

	// Where a tap or long press on a tile layer was; the posted runnable recenters on it.
	static LatLong mapCenter = new LatLong(0, 0);
	// Where the cursor of the offline viewer was last moved to.
	static LatLong lastMovedPosition = new LatLong(0, 0);
	// Position of the last tapped marker.
	static LatLong lastTappedPosition = new LatLong(0, 0);

	static Paint createStrokePaint(int color, int width, Style style) {
		Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
		paint.setColor(color);
		paint.setStrokeWidth(width);
		paint.setStyle(style);
		return paint;
	}

	/**
	 * The bitmap stands above the position, its lower edge on it.
	 */
	static Marker createDrawableMarker(Context context, int resId, LatLong position) {
		org.mapsforge.core.graphics.Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(context.getResources().getDrawable(resId));
		return new Marker(position, bitmap, 0, -bitmap.getHeight() / 2);
	}

	/**
	 * The bitmap's centre is on the position.
	 */
	static Marker createCenteredMarker(Context context, int resId, LatLong position) {
		return new Marker(position, AndroidGraphicFactory.convertToBitmap(context.getResources().getDrawable(resId)), 0, 0);
	}

	static Marker createPersonMarker(Context context, LatLong position) {
		return createCenteredMarker(context, R.drawable.person, position);
	}

	/**
	 * A balloon marker that posts onTap through the handler when it is tapped.
	 */
	static BalloonOverlayItem createTapMarkerOverlay(Layers layers, Context context, Activity activity, int resId,
			LatLong position, Handler handler, Runnable onTap) {
		return new TapMarker(position, AndroidGraphicFactory.convertToBitmap(context.getResources().getDrawable(resId)),
				layers, context, activity, handler, onTap);
	}

	/**
	 * Offline tile layer that stores a tapped position in mapCenter and posts onTap, or onLongPress
	 * for a long press.
	 */
	static TileRendererLayer createSelectionLayer(TileCache tileCache, MapFile mapFile, MapViewPosition position,
			final Handler handler, final Runnable onTap, final Runnable onLongPress) {
		return new TileRendererLayer(tileCache, mapFile, position, AndroidGraphicFactory.INSTANCE) {
			@Override
			public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
				mapCenter = tapLatLong;
				handler.post(onTap);
				return true;
			}

			@Override
			public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
				mapCenter = tapLatLong;
				handler.post(onLongPress);
				return true;
			}
		};
	}
}
