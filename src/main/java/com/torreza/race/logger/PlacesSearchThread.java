/*
 * Runs one online places search on its own thread. It searches by the chosen category and the
 * location of the "Search Places Online" entry, then reloads the user POI selection. It then posts
 * an adapter refresh to the screen's handler. When the search returns an empty message, it also
 * shows a toast chosen by whether the service reports being online.
 */
package com.torreza.race.logger;

import com.torreza.DebugLog;

final class PlacesSearchThread extends Thread {
	
	final CategoryClickListener listener;
	final int index;

	PlacesSearchThread(CategoryClickListener parent, int idx) {
		this.listener = parent;
		this.index = idx;
	}
	
	final public void run() {
		DebugLog.showToast(listener.parent.tabManager, listener.parent.tabManager.logTag, "Searching: " + listener.categories[index]);
		
		String errorMsg = listener.parent.tabManager.gpsService.searchPlaces(listener.categories[index], listener.poi.getLocation());
		
		listener.parent.tabManager.loadUserPoiSelection();
		NotifyAdapterRunnable notifier = new NotifyAdapterRunnable(this);
		// The adapter is notified through the handler, after a 100 ms delay, rather than from this
		// worker thread.
		listener.parent.tabManager.handler.postDelayed(notifier, 100);
		
		// The toast check runs after the list refresh has been scheduled, so the refresh happens
		// either way.
		if (errorMsg.equalsIgnoreCase("")) {
			if (listener.parent.tabManager.gpsService.isOnline()) {
				DebugLog.showToast(listener.parent.tabManager, listener.parent.tabManager.logTag, "No results for: " + listener.categories[index]);
			} else {
				DebugLog.showToast(listener.parent.tabManager, listener.parent.tabManager.logTag, "No internet connection...");
			}
		}
	}
}
