/*
 * Removes the balloon from each BalloonOverlayItem in mapOverlays, then places the cursor marker
 * on MapStyles.lastMovedPosition, requests a redraw and stores the same spot as AppConfig's
 * previous point.
 */
package com.torreza.race.logger;

import com.torreza.race.logger.position.GeoPosition;

final class RefreshRunnable2 implements Runnable {
        final MapViewerOfflineNew mapViewer;

		RefreshRunnable2(final MapViewerOfflineNew mapViewer) {
			this.mapViewer = mapViewer;
		}

		@Override
        public final void run() {
	        // Layers of any other type are left as they are.
	        for (final org.mapsforge.map.layer.Layer overlay : mapViewer.mapOverlays) {
	            if (overlay instanceof BalloonOverlayItem) {
	                final BalloonOverlayItem item = (BalloonOverlayItem) overlay;
	                item.removeBalloon();
	            }
	        }
            // drawing position
            mapViewer.cursorPointer.setLatLong(MapStyles.lastMovedPosition);
            mapViewer.cursorPointer.requestRedraw();
            // The previous point is built from the same position the cursor was just set to, so
            // both stay in step.
            AppConfig.setPreviousPoint(new GeoPosition(
            	MapStyles.lastMovedPosition.latitude, MapStyles.lastMovedPosition.longitude, 0.0));
        }
}
