package com.torreza.race.logger;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.layer.Layer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The positions marked on the map by taps, each drawn as the bitmap standing on it.
 */
final class MarkerOverlay extends Layer {

	private final List<LatLong> markers = new CopyOnWriteArrayList<LatLong>();
	private final Bitmap bitmap;

	MarkerOverlay(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	final void addMarker(LatLong position) {
		markers.add(position);
	}

	final void refreshMarkers() {
		requestRedraw();
	}

	@Override
	public void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
		long mapSize = MercatorProjection.getMapSize(zoomLevel, displayModel.getTileSize());
		for (LatLong position : markers) {
			double x = MercatorProjection.longitudeToPixelX(position.longitude, mapSize) - topLeftPoint.x;
			double y = MercatorProjection.latitudeToPixelY(position.latitude, mapSize) - topLeftPoint.y;
			canvas.drawBitmap(bitmap, (int) x - bitmap.getWidth() / 2, (int) y - bitmap.getHeight());
		}
	}
}
