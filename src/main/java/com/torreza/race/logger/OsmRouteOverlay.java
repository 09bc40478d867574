package com.torreza.race.logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.torreza.race.logger.position.GeoPosition;
import com.google.android.maps.GeoPoint;

import java.util.List;

import org.osmdroid.views.MapView;

/**
 * osmdroid overlay that draws the service's route and reports the view size to the service. Each
 * non-shadow draw takes the visible box from the map centre and bounding-box spans, measures it in
 * metres and writes metres and pixels into mapViewer.service. It turns metres per pixel into a
 * point-skipping step and builds one Path from the live or loaded track, lifting the pen wherever
 * a point leaves the box. In live mode the path is extended to the current location. A green flag
 * marks the first point and, outside live mode, a red flag the last.
 */
final class OsmRouteOverlay extends org.osmdroid.views.overlay.Overlay {
    public OsmRouteOverlay(MapViewer mapViewer, Context context) {
		super(context);
		this.mapViewer = mapViewer;
		// Both flag bitmaps are decoded once here and reused on every draw.
		flagGreen = BitmapFactory.decodeResource(mapViewer.getResources(), R.drawable.flag_green);
		flagRed = BitmapFactory.decodeResource(mapViewer.getResources(), R.drawable.flag_red);
	}

	Bitmap flagGreen;
    Bitmap flagRed;
    
    final MapViewer mapViewer;

    @Override
    protected final void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // Only the non-shadow pass draws or writes anything.
        if (!shadow) {
        	
        	if (mapViewer.service != null) {

        	org.osmdroid.api.IProjection  projection = mapView.getProjection();
            
			// get bounding box of current view
			int ullat = mapView.getMapCenter().getLatitudeE6() - mapView.getBoundingBox().getLatitudeSpanE6() / 2;
			// Values are in millionths of a degree: ullat and ullon are the smallest visible
			// latitude and longitude, brlat and brlon the largest, each half a span from the
			// centre.
			int ullon = mapView.getMapCenter().getLongitudeE6() - mapView.getBoundingBox().getLongitudeSpanE6() / 2;
        	int brlat = mapView.getMapCenter().getLatitudeE6() + mapView.getBoundingBox().getLatitudeSpanE6() / 2;
        	int brlon = mapView.getMapCenter().getLongitudeE6() + mapView.getBoundingBox().getLongitudeSpanE6() / 2;
        	
        	GeoPosition ul = new GeoPosition(new GeoPoint(ullat, ullon));
        	GeoPosition bl = new GeoPosition(new GeoPoint(brlat, ullon));
        	GeoPosition ur = new GeoPosition(new GeoPoint(ullat, brlon));
        	GeoPosition br = new GeoPosition(new GeoPoint(brlat, brlon));
        	
        	// Top and bottom edges differ in length away from the equator, so both widths and both
        	// heights are measured and each pair is averaged.
        	Double width1 = AppConfig.haversineDistance(ul.latitude, ul.longitude, ur.latitude, ur.longitude, "meter");
        	Double width2 = AppConfig.haversineDistance(bl.latitude, bl.longitude, br.latitude, br.longitude, "meter");
        	Double height1 = AppConfig.haversineDistance(ul.latitude, ul.longitude, bl.latitude, bl.longitude, "meter");
        	Double height2 = AppConfig.haversineDistance(ur.latitude, ur.longitude, br.latitude, br.longitude, "meter");

            mapViewer.service.viewWidthMeters = (width1+width2)/2.0;
            mapViewer.service.viewHeightMeters = (height1+height2)/2.0;
            
            // These four service fields are overwritten on every draw, so they always describe the
            // latest frame.
            mapViewer.service.viewWidthPixels = canvas.getWidth();
            mapViewer.service.viewHeightPixels = canvas.getHeight();
            
            double zoomLevelX = mapViewer.service.viewWidthMeters / canvas.getWidth();
            double zoomLevelY = mapViewer.service.viewHeightMeters / canvas.getHeight();
            
            double zoomLevel = 0;
            // zoomLevel takes the smaller metres-per-pixel figure, the finer of the two axes.
            if (zoomLevelX < zoomLevelY) { 
            	zoomLevel = zoomLevelX;
            } else {
            	zoomLevel = zoomLevelY;
            }
        	
            if (mapViewer.service.routeVisible) {
	            List<GeoPosition> routePositions;
	            String trackName;
	            // Live mode reads the recording path and styles it by the log file name; otherwise
	            // the loaded path and its track name are used.
	            if (mapViewer.isLive) {
	            	routePositions = mapViewer.service.livePath;
	            	trackName = mapViewer.service.logFileName;
	            } else {
	            	routePositions = mapViewer.service.loadedPath;
	            	trackName = mapViewer.service.trackName;
	            }
	
		        // At least two points are needed because the first and last entries are read
		        // separately; shorter paths draw nothing, not even a flag.
		        if (routePositions.size() >= 2) {
		        	Paint routePaint = new Paint();
		        	routePaint.setStyle(Paint.Style.STROKE);
		        	
		            final float scale = mapViewer.getResources().getDisplayMetrics().density;

		            double trackWidth = Prefs.getTrackWidthScreen(trackName, false); 
		            
		            // Scales the width by screen density and rounds: width 2 at density 2.75 gives
		            // (int)(5.5 + 0.5) = 6.
		            int trackDisplayWidth = (int) (trackWidth * scale + 0.5);
		        	
		        	routePaint.setStrokeWidth(trackDisplayWidth);
		        	routePaint.setAntiAlias(true);
		        	
		                routePaint.setColor(Prefs.getTrackColorScreen(trackName, false));
		
		        	GeoPosition lastProjected1 = routePositions.get(0);
		            Point currentPixel1 = new Point();
		            projection.toPixels(lastProjected1.getOsmGeoPoint(), currentPixel1);
		
		            // The last point is projected up front because the red flag is drawn there.
		            final GeoPosition lastProjected2 = routePositions.get(routePositions.size() - 1);
		            Point currentPixel2 = new Point();
		            projection.toPixels(lastProjected2.getOsmGeoPoint(), currentPixel2);
		            
		            Path routePath = new Path();
		            routePath.moveTo(currentPixel1.x, currentPixel1.y);
		            
		            // skip points depending on the zoom level
		            int decimator = (int) zoomLevel/5;
		            // The integer cast binds before the division, so 12.9 metres per pixel gives
		            // 12 / 5 = 2 and anything under 5 gives 0, which keeps every point.
		            if (decimator < 0) {
		            	decimator = 0;
		            }
		            
		            // With step d the counter skips d + 1 points and keeps the next, so d = 2
		            // keeps every fourth point; when d is not 0 the first entry is always skipped,
		            // which the initial moveTo covers.
		            int decimatorCounter = 0;
	    	        boolean wasOutOfBounds = false;
		            // Iteration holds the list's monitor; code changing the list must lock the
		            // same object, or the loop can fail with ConcurrentModificationException.
		            synchronized (routePositions) {
			    		for (GeoPosition gpsPosition : routePositions) {
			    			
			    			if (decimator != 0 && decimatorCounter <= decimator) { 
			    				decimatorCounter++;
			    				continue;
			    			} else {
			    				decimatorCounter = 0;
			    			}
			
			    			boolean isOutOfBounds;
			    			
		    				// Inside means within the visible box widened by 0.01 on every side,
		    				// in GeoPosition's latitude and longitude units.
		    				if (gpsPosition.latitude < ul.latitude - 0.01 || 
			    					gpsPosition.latitude > bl.latitude + 0.01 || 
			    					gpsPosition.longitude < ul.longitude - 0.01 || 
			    					gpsPosition.longitude > ur.longitude + 0.01) {
			    				isOutOfBounds = true;
			    			} else {
			    				isOutOfBounds = false;
			    			}
		        			
		            		Point currentPixel = new Point();
		                    projection.toPixels(gpsPosition.getOsmGeoPoint(), currentPixel);
		                    
		                    // only connect points when both ends lie inside the view
		                    if (!isOutOfBounds && !wasOutOfBounds) {
		                    	routePath.lineTo(currentPixel.x, currentPixel.y);
		                    } else {
		                    	// Reached for a point outside the box or the first point back
		                    	// inside, so segments crossing the view edge only move the pen.
		                    	routePath.moveTo(currentPixel.x, currentPixel.y);
		                    }
		                    wasOutOfBounds = isOutOfBounds;
			    		}
			    	}
		    		
		    		if (mapViewer.isLive) {
		    			// The path is joined to the last known location, from the last kept point
		    			// even when that point lay outside the box; with no location the path
		    			// stops at its last kept point.
		    			if (AppConfig.getLastLocation() != null) {
			                double currentLatitude =  AppConfig.getLastLocation().getLatitude();
			                double currentLongitude =  AppConfig.getLastLocation().getLongitude();
			                GeoPosition currentPoint = new GeoPosition(currentLatitude, currentLongitude, 0.0);
			
			            	Point currentPixel = new Point();
			                projection.toPixels(currentPoint.getOsmGeoPoint(), currentPixel);
			                
			                routePath.lineTo(currentPixel.x, currentPixel.y);
		    			}
		    		}
		            
		            // drawing line
		            canvas.drawPath(routePath, routePaint);
		            
		            // drawing flags
		            routePaint.setStrokeWidth(1);
		            routePaint.setARGB(255, 255, 255, 255);
		            routePaint.setStyle(Paint.Style.STROKE);
		            // The offsets put the bitmap's lower-left corner 2 pixels left of and below
		            // the first point, so the flag stands on it.
		            canvas.drawBitmap(flagGreen, currentPixel1.x - 2, currentPixel1.y - flagGreen.getHeight() + 2, routePaint);
		            
		    		// The red finish flag appears only outside live mode.
		    		if (mapViewer.isLive == false) {
			            // drawing flag
			            routePaint.setStrokeWidth(1);
			            routePaint.setARGB(255, 255, 255, 255);
			            routePaint.setStyle(Paint.Style.STROKE);
			            canvas.drawBitmap(flagRed, currentPixel2.x - 2, currentPixel2.y - flagRed.getHeight() + 2, routePaint);
		    		}
		        }
            }
            }
        }
    }
}
