/*
 * Wraps MapViewer.refreshMap in a Runnable so it can be posted or scheduled.
 */
package com.torreza.race.logger;

final class MapViewerRunnable implements Runnable {
    
	final MapViewer mapViewer;
	
	MapViewerRunnable(MapViewer mapviewer) {
		this.mapViewer = mapviewer;
	}
	
	@Override
	public final void run() {
		mapViewer.refreshMap();
    }
	
}
