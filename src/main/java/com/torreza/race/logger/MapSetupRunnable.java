/*
 * Finishes the map layout once after the service connects and centers on a target handed over by
 * the caller. The layoutPending flag makes the cursor centering and scale bar setup run once, for
 * both the Google and the osmdroid scale overlays. The target is animated to on whichever map view
 * is active, then cleared.
 */
package com.torreza.race.logger;

import com.torreza.race.logger.position.GeoPosition;

final class MapSetupRunnable implements Runnable {
	final MapViewer mapViewer;
	MapSetupRunnable(MapViewer mapViewer) {
		this.mapViewer = mapViewer;
	}
    
    public final void run() {
    	
    	if (mapViewer.layoutPending) {
    		mapViewer.centerOnCursor();
    		//place the scale bar to the left of the right edge, below the compass view
    		float xscale = mapViewer.getResources().getDisplayMetrics().widthPixels - mapViewer.getResources().getDisplayMetrics().xdpi - (mapViewer.getResources().getDisplayMetrics().xdpi / 5f);
    		float yscale = mapViewer.compassView.getHeight() + mapViewer.compassView.getHeight()/2;		
    		if (Prefs.prefs_show_scale == true)
    			mapViewer.scaleOverlay.setVisible(true);
    		if (Prefs.prefs_show_scale == true)
    			mapViewer.osmScaleOverlay.setEnabled(true);
    		if (Prefs.prefs_show_scale == true)
    			mapViewer.scaleOverlay.setPosition((int)xscale, (int)yscale);
    		if (Prefs.prefs_show_scale == true)
    			mapViewer.osmScaleOverlay.setScaleBarOffset((int) xscale, (int) yscale);
    		if (Prefs.prefs_show_scale == false)
    			mapViewer.scaleOverlay.setVisible(false);
    		if (Prefs.prefs_show_scale == false)
    			mapViewer.osmScaleOverlay.setEnabled(false);
    		mapViewer.layoutPending = false;
    	}
    	
    	//center on the position handed over by the caller
    	if (!(mapViewer.targetLatitude == 0 || mapViewer.targetLongitude == 0)) {
    		GeoPosition target = new GeoPosition(mapViewer.targetLatitude,mapViewer.targetLongitude,0.0);
    		if (mapViewer.activeMapView.equals(mapViewer.mainMapView)) {
				mapViewer.mainMapView.getController().animateTo(target.getGeoPoint());
			} else mapViewer.osmMapView.getController().animateTo(target.getOsmGeoPoint());
    		
    		mapViewer.targetLatitude = mapViewer.targetLongitude = 0;
    	}
    	
    }
	
}
