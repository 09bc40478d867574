/*
 * Draws on the osmdroid map, in the non-shadow pass and only while a service is bound, the cur_pos
 * bitmap at the last GPS fix and the cur_pointer bitmap at the cursor point
 * AppConfig.currentPoint. Both bitmaps are decoded once in the constructor. Each draw projects the
 * point to screen pixels with the map's projection and offsets the bitmap by half its size so it
 * is centred on the spot.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.torreza.race.logger.position.GeoPosition;

import org.osmdroid.views.MapView;

final class OsmPositionOverlay extends org.osmdroid.views.overlay.Overlay {

	final MapViewer mapViewer;
	Bitmap p;
	Bitmap pointer_g;
	
	public OsmPositionOverlay(MapViewer mapviewer, Context ctx) {
		super(ctx);
		this.mapViewer = mapviewer;
        p = BitmapFactory.decodeResource(mapViewer.getResources(), R.drawable.cur_pos);
        pointer_g = BitmapFactory.decodeResource(mapViewer.getResources(), R.drawable.cur_pointer);
        
	}
	@Override
	protected final void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow && mapViewer.service != null) {
			org.osmdroid.api.IProjection projection = mapView.getProjection();

			if (AppConfig.getLastLocation() != null) {
				double lat = AppConfig.getLastLocation().getLatitude();
				double lon = AppConfig.getLastLocation().getLongitude();
				// GeoPosition converts the fix into the osmdroid GeoPoint the projection needs.
				GeoPosition gPointN = new GeoPosition(lat,lon,0.0);
				
				Paint paintSquare = new Paint();
		
					Point screenPts = new Point();
					projection.toPixels(gPointN.getOsmGeoPoint(), screenPts);
					paintSquare.setStrokeWidth(1);
					paintSquare.setARGB(255, 255, 255, 255);
					paintSquare.setStyle(Paint.Style.STROKE);
					int yuy = screenPts.x  -  (p.getWidth() / 2);
					int yuy2 = screenPts.y  -  (p.getHeight() / 2);
					canvas.drawBitmap(p, yuy,yuy2, paintSquare);
				
			}
			if (AppConfig.currentPoint != null) {
				Point screenPts2 = new Point();
				Paint paintSquare2 = new Paint();
				projection.toPixels(AppConfig.currentPoint.getOsmGeoPoint(), screenPts2);
				paintSquare2.setStrokeWidth(1);
				paintSquare2.setARGB(255, 255, 255, 255);
				paintSquare2.setStyle(Paint.Style.STROKE);
				// For example, a cursor at (120, 40) with a 24 by 24 pointer is drawn from (108,
				// 28).
				int yuy2 = screenPts2.x  -  (pointer_g.getWidth() / 2);
				int yuy3 = screenPts2.y  -  (pointer_g.getHeight() / 2);
				canvas.drawBitmap(pointer_g, yuy2,yuy3, paintSquare2);
			}
				
	    }
		
	}	
	
}
