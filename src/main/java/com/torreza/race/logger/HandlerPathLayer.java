package com.torreza.race.logger;

import android.os.Handler;

import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.download.TileDownloadLayer;
import org.mapsforge.map.layer.download.tilesource.TileSource;
import org.mapsforge.map.model.MapViewPosition;

/**
 * Online tile layer that stores a tapped position in MapStyles.mapCenter and posts onTap, or
 * onLongPress for a long press.
 */
final class HandlerPathLayer extends TileDownloadLayer {

	final Handler handler;
	final Runnable onTap;
	final Runnable onLongPress;

	HandlerPathLayer(TileCache tileCache, MapViewPosition position, TileSource tileSource, GraphicFactory graphicFactory,
			Handler handler, Runnable onTap, Runnable onLongPress) {
		super(tileCache, position, tileSource, graphicFactory);
		this.handler = handler;
		this.onTap = onTap;
		this.onLongPress = onLongPress;
	}

	@Override
	public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
		MapStyles.mapCenter = tapLatLong;
		handler.post(onTap);
		return true;
	}

	@Override
	public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
		MapStyles.mapCenter = tapLatLong;
		handler.post(onLongPress);
		return true;
	}
}
