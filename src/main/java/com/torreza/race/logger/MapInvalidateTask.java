/*
 * Updates menu titles and forces the map view to redraw and lay out again, only while
 * runnablePending is set and a map view exists.
 */
package com.torreza.race.logger;

final class MapInvalidateTask implements Runnable {
	final MapViewerOfflineNew mapViewer;

	MapInvalidateTask(MapViewerOfflineNew mapViewer) {
		this.mapViewer = mapViewer;
	}

	public void run() {
		if (mapViewer.runnablePending && mapViewer.mapView != null) {
			mapViewer.updateMenuTitles();
			mapViewer.mapView.invalidate();
			mapViewer.mapView.requestLayout();
		}
	}

}
