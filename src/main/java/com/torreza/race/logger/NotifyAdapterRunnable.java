/*
 * Tells the POI list adapter that its data changed, once posted to the POI screen's handler.
 */
package com.torreza.race.logger;

final class NotifyAdapterRunnable implements Runnable {

	final PlacesSearchThread placesSearchThread;
	
	NotifyAdapterRunnable(PlacesSearchThread placesSearchThread) {
		this.placesSearchThread = placesSearchThread;
	}
	
	final public void run() {
		// Reaches the adapter through the search thread, its category listener and the item
		// listener.
		placesSearchThread.listener.parent.tabManager.poiListAdapter.notifyDataSetChanged();
	}
}
