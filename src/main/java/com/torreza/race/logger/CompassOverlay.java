/*
 * Draws the map compass turned relative to the bearing toward the current destination once a last
 * fix and a destination both exist. The base MyLocationOverlay paints into an offscreen bitmap the
 * size of the canvas, which is then copied down by half the compass view's height, plus 6 pixels
 * when AppConfig.infoMode is 0.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.GeoPosition;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

final class CompassOverlay extends MyLocationOverlay {
	
	final MapViewer mapViewer;
	
	public CompassOverlay(MapViewer mapviewer, Context context, MapView mapView) {
        super(context, mapView);
        this.mapViewer = mapviewer;
	}
	
	@Override
    protected final void drawCompass(Canvas canvas, float bearingFromTruth) {
    	AdvLocation last = AppConfig.getLastLocation();
    	float brg = bearingFromTruth;
    	
		//point the compass relative to the bearing towards the destination
		if (last != null && AppConfig.currentDestination != null) {
			GeoPosition p = new GeoPosition(last);
			// Subtracting the destination bearing makes it the compass zero: with a heading of 90
			// and a destination bearing of 30, the compass is drawn at 60.
			brg = bearingFromTruth - Double.valueOf(AppConfig.bearingBetween(p.getGeoPoint(), AppConfig.currentDestination.getGeoPoint())).floatValue();
		}
    	
        Bitmap dstBmp = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(dstBmp);

        super.drawCompass(c, brg);

       if (AppConfig.infoMode == 0) {
    	   canvas.drawBitmap(dstBmp, 0, mapViewer.compassView.getHeight() / 2 + 6, null);
       } else {
    	   canvas.drawBitmap(dstBmp, 0, mapViewer.compassView.getHeight() / 2, null);
       }
        
    }
    
    
}
