/*
 * When run, animates the main map view to the current position reported by myLocationOverlay.
 */
package com.torreza.race.logger;

final class CenterOnLocationRunnable implements Runnable {

	final MapViewer mapViewer;

	CenterOnLocationRunnable(MapViewer mapviewer) {
		mapViewer = mapviewer;
	}

	public final void run() {
		mapViewer.mainMapView.getController().animateTo(
				mapViewer.myLocationOverlay.getMyLocation());
	}
}
