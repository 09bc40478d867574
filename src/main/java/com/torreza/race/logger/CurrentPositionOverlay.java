/*
 * Marks two spots on the Google map in the non-shadow pass, once a service is bound: the last GPS
 * fix with the cur_pos bitmap and the cursor point AppConfig.currentPoint with the cur_pointer
 * bitmap. Each spot is projected to screen pixels and its bitmap is drawn centred on it.
 */
package com.torreza.race.logger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

final class CurrentPositionOverlay extends Overlay {
    
	final MapViewer mapViewer;
	
	Bitmap p;
	Bitmap pointer_g;
	
	CurrentPositionOverlay(MapViewer mapviewer) {
        super();
        this.mapViewer = mapviewer;
        p = BitmapFactory.decodeResource(mapViewer.getResources(), R.drawable.cur_pos);
        pointer_g = BitmapFactory.decodeResource(mapViewer.getResources(), R.drawable.cur_pointer);
	}
	 
	@Override 
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
    	
        super.draw(canvas, mapView, shadow);                   

        if (!shadow && mapViewer.service != null) {

			Point screenPts = new Point();
			if (AppConfig.getLastLocation() != null) {
				double lat = AppConfig.getLastLocation().getLatitude();
				double lon = AppConfig.getLastLocation().getLongitude();
				// GeoPoint takes microdegrees, so 51.5 degrees becomes 51500000, and the int cast
				// drops any finer fraction.
				GeoPoint gPointN = new GeoPoint((int)(lat *1E6), (int)(lon *1E6));
				
				Paint paintSquare = new Paint();
		
					mapView.getProjection().toPixels(gPointN, screenPts);
					
					paintSquare.setStrokeWidth(1);
					paintSquare.setARGB(255, 255, 255, 255);
					paintSquare.setStyle(Paint.Style.STROKE);
					// Subtracting half the bitmap size centres it: a point at (200, 300) with a 32
					// by 32 bitmap is drawn from (184, 284).
					int yuy = screenPts.x  -  (p.getWidth() / 2);
					int yuy2 = screenPts.y  -  (p.getHeight() / 2);
					canvas.drawBitmap(p, yuy,yuy2, paintSquare);
				
			}
			if (AppConfig.currentPoint != null) {
				GeoPoint result = AppConfig.currentPoint.getGeoPoint();
				Point screenPts2 = new Point();
				Paint paintSquare2 = new Paint();
				mapView.getProjection().toPixels(result, screenPts2);
				paintSquare2.setStrokeWidth(1);
				paintSquare2.setARGB(255, 255, 255, 255);
				paintSquare2.setStyle(Paint.Style.STROKE);
				int yuy2 = screenPts2.x  -  (pointer_g.getWidth() / 2);
				int yuy3 = screenPts2.y  -  (pointer_g.getHeight() / 2);
				canvas.drawBitmap(pointer_g, yuy2,yuy3, paintSquare2);
			}
				
        }
        // Returning true asks the map to call draw again right away.
        return true;        
    }

}
