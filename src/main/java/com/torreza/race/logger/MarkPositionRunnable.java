package com.torreza.race.logger;

import com.torreza.DebugLog;
import com.torreza.race.logger.position.GeoPosition;

/**
 * Marks the current map center, then recenters on MapStyles.mapCenter. It does nothing while
 * owner.mapView is null.
 */
final class MarkPositionRunnable implements Runnable {
	final TileSourceManager owner;
	
	MarkPositionRunnable(TileSourceManager t) {
		owner = t;
	}
	
	public final void run() {
		
		if( owner.mapView != null )
		{
			DebugLog.logDebug( owner.logTag + AppConfig.cycleSuffix, "r1 runnable" );
			owner.cleanMFMarkers();
			//code to add a new point at the mapcenter
			if( owner.markerOverlay != null) {
				// The marker is added before setCenter, so it records the center the map had
				// before recentering.
				owner.markerOverlay.addMarker(owner.mapView.getModel().mapViewPosition.getCenter());
				owner.markerOverlay.refreshMarkers();
			}
			owner.mapView.setCenter( MapStyles.mapCenter );
			owner.mapView.getLayerManager().redrawLayers();
			AppConfig.setPreviousPoint(new GeoPosition(MapStyles.mapCenter.latitude,MapStyles.mapCenter.longitude, 0));
			
			owner.updateOverlays();
		}
	}
}
