/*
 * Refreshes the cached text fields of POI list rows, but only those near the visible part of the
 * list. First it calls refreshLists when the displayed main or track lists differ in size from
 * their sources. It then numbers rows the same way for each collection: one position for the
 * collection, then one per item. It writes name, label, coordinates and distance into each
 * in-range item's extras map. At the end it notifies the adapter. If the screen is paused,
 * unbindRunnable is scheduled, both at the normal end and on the early exit.
 */
package com.torreza.race.logger;

import android.location.Location;

import com.torreza.DebugLog;
import com.torreza.race.logger.position.GeoPosition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PoiRefreshTask implements Runnable {
	
	final TabPOILayerManager tabManager;
	
	PoiRefreshTask(TabPOILayerManager tabPOILayerManager) {
		this.tabManager = tabPOILayerManager;
	}
	final public void run() {
		
    	// -----------------------------------
    	// Refresh Lists -> sync issues
    	// -----------------------------------
    	if (tabManager.gpsService.mainPoisDisplayed.size() !=  tabManager.gpsService.mainPois.size()) {
    		// A size mismatch means the displayed copy is out of date, so the lists are rebuilt
    		// before rows are updated.
    		tabManager.refreshLists();
    	}
    	List<GeoPosition> trackPois;
    	// The flag picks which of the two track lists is current, and the same choice is used for
    	// the Track rows below.
    	if (tabManager.gpsService.usePrimaryTrackPois) {
    		trackPois = tabManager.gpsService.primaryTrackPois;
    	} else {
    		trackPois =  tabManager.gpsService.secondaryTrackPois;
    	}
    	if (tabManager.gpsService.trackPoisDisplayed.size() !=  trackPois.size()) {
    		tabManager.refreshLists();
    	}
    			
		
		int idxFirstPos =  tabManager.poiListView.getFirstVisiblePosition();
		// The window reaches 10 rows past the last visible one, so rows just off screen are
		// already up to date when the user scrolls.
		int idxLastPos =  tabManager.poiListView.getLastVisiblePosition() + 10;
		
		// On the first run after a start, the range -1 to 10000 covers every row. The flag is then
		// cleared so later runs only update the window.
		if (tabManager.pendingStart) {
			tabManager.pendingStart = false;
			idxFirstPos = -1;
			idxLastPos = 10000;
		}
		
		
		// Positions are counted the same way as in the item click handler: each visible collection
		// adds one before its items.
		int counter = 0;
		
		DebugLog.logDebug(tabManager.logTag, "run()");
		
		Location location = AppConfig.getLastLocation();
		if ( tabManager.gpsService.isCollectionVisible("Main POIs")) {
			counter++;							
			synchronized ( tabManager.gpsService.mainPois ) {
				for (GeoPosition position : tabManager.gpsService.mainPois) {
					if (counter >= idxFirstPos && counter <= idxLastPos) {
						// The row map is the item's extras. Writing into it changes what the
						// adapter shows after notifyDataSetChanged.
						HashMap row = position.extras;
						// A missing extras map means the rows have not been built for this item.
						// The lists are rebuilt and the adapter notified, and the method returns
						// without updating the remaining rows.
						if (position.extras == null) {
							// refresh broken
							tabManager.refreshLists();
							 tabManager.poiListAdapter.notifyDataSetChanged();
							 if ( tabManager.paused ) {
								 tabManager.handler.postDelayed(tabManager.unbindRunnable, 100);
							 }
							return;
						}
						row.put("text_poi_name", position.name);
						row.put("text_created", position.getLabel(tabManager.gpsService));
						row.put("text_lat", "Lat: " + AppConfig.formatLatLon(CoordinateType.ONE, position.latitude, position.longitude));
						row.put("text_lon", "Lon: " + AppConfig.formatLatLon(CoordinateType.TWO, position.latitude, position.longitude));
						// With no last known location, the distance is shown as "NA" and not
						// computed.
						if (location != null) {
							row.put("text_distance", AppConfig.formatDistanceAlt(AppConfig.haversineDistance(position.latitude, position.longitude, location.getLatitude(), location.getLongitude(), "meter")));
						} else {
							row.put("text_distance", "NA");
						}
					}
					counter++;
				}
			}
		} 
		
		// The whole user group loop holds the group map's lock, so groups cannot be added or
		// removed while it runs.
		synchronized ( tabManager.gpsService.userPoiGroups ) {
			if ( tabManager.gpsService.isCollectionVisible("User POIs")) {
				counter++;
				for (Map.Entry<String, PoiGroup> ent:  tabManager.gpsService.userPoiGroups.entrySet()) {
					// A group is listed only if it is itself visible and its key contains neither
					// " :: PR: " nor " :: PL: ". Skipped groups use no positions.
					if ( tabManager.gpsService.isCollectionVisible(ent.getKey())  
								&& !ent.getKey().contains(" :: PR: ") && !ent.getKey().contains(" :: PL: ")) {
						Object[] positions;
						// The "* Broadcast *" group keeps its positions in the positions2 map, so
						// its values are copied out. Other groups copy their positions list.
						if (ent.getKey().equalsIgnoreCase("* Broadcast *")) {
							positions = ((BroadcastPoiGroup) ent.getValue()).positions2.values().toArray();
						} else {
							 positions = ent.getValue().positions.toArray();
						} 
						for (Object obj : positions) {
							GeoPosition position = (GeoPosition) obj; 
							if (counter >= idxFirstPos && counter <= idxLastPos) {
								HashMap row = position.extras;
								if (position.extras == null) {
									// refresh broken
									tabManager.refreshLists();
									 tabManager.poiListAdapter.notifyDataSetChanged();
									 if ( tabManager.paused ) {
										 tabManager.handler.postDelayed(tabManager.unbindRunnable, 100);
									 }
									return;
								}
								row.put("text_poi_name", position.name);
								row.put("text_created", position.getLabel(tabManager.gpsService));
								row.put("text_lat", "Lat: " + AppConfig.formatLatLon(CoordinateType.ONE, position.latitude, position.longitude));
								row.put("text_lon", "Lon: " + AppConfig.formatLatLon(CoordinateType.TWO, position.latitude, position.longitude));
								if (location != null) {
									row.put("text_distance", AppConfig.formatDistanceAlt(AppConfig.haversineDistance(position.latitude, position.longitude, location.getLatitude(), location.getLongitude(), "meter")));
								} else {
									row.put("text_distance", "NA");
								}
							}
							counter++;
						}
					}
				}
			}
		}
	
		 
		// Track rows come from the primary or secondary track list chosen above, not from
		// trackPoisDisplayed.
		if ( tabManager.gpsService.isCollectionVisible("Track POIs")) {
			counter++;
			for (GeoPosition position : trackPois) {
				if (counter >= idxFirstPos && counter <= idxLastPos) {
					HashMap row = position.extras;
					if (position.extras == null) {
						// refresh broken
						tabManager.refreshLists();
						 tabManager.poiListAdapter.notifyDataSetChanged();
						 if ( tabManager.paused ) {
							 tabManager.handler.postDelayed(tabManager.unbindRunnable, 100);
						 }
						return;
					}
					row.put("text_poi_name", position.name);
					row.put("text_created", position.getLabel(tabManager.gpsService));
					row.put("text_lat", "Lat: " + AppConfig.formatLatLon(CoordinateType.ONE, position.latitude, position.longitude));
					row.put("text_lon", "Lon: " + AppConfig.formatLatLon(CoordinateType.TWO, position.latitude, position.longitude));
					if (location != null) {
						row.put("text_distance", AppConfig.formatDistanceAlt(AppConfig.haversineDistance(position.latitude, position.longitude, location.getLatitude(), location.getLongitude(), "meter")));
					} else {
						row.put("text_distance", "NA");
					}
				}
				counter++;
			}
		}


		// City rows are read from cityPoisDisplayed, not from a source list.
		if (tabManager.gpsService.isCollectionVisible("City POIs")) {
			counter++;
			for (GeoPosition position : tabManager.gpsService.cityPoisDisplayed) {
				if (counter >= idxFirstPos && counter <= idxLastPos) {
					HashMap row = position.extras;
					if (position.extras == null) {
						// refresh broken
						tabManager.refreshLists();
						tabManager.poiListAdapter.notifyDataSetChanged();
						if ( tabManager.paused ) {
							tabManager.handler.postDelayed(tabManager.unbindRunnable, 100);
						}
						return;
					}
					row.put("text_poi_name", position.name);
					row.put("text_created", position.getLabel(tabManager.gpsService));
					row.put("text_lat", "Lat: " + AppConfig.formatLatLon(CoordinateType.ONE, position.latitude, position.longitude));
					row.put("text_lon", "Lon: " + AppConfig.formatLatLon(CoordinateType.TWO, position.latitude, position.longitude));
					if (location != null) {
						row.put("text_distance", AppConfig.formatDistanceAlt(AppConfig.haversineDistance(position.latitude, position.longitude, location.getLatitude(), location.getLongitude(), "meter")));
					} else {
						row.put("text_distance", "NA");
					}
				}
				counter++;
			}
			// Places groups are walked under the places group map's lock. Visibility uses the
			// places-specific check, both for the collection and for each group.
			synchronized ( tabManager.gpsService.placesPoiGroups ) {
				if ( tabManager.gpsService.isPlacesCollectionVisible("Places POIs") ) {
					counter++;
					for (Map.Entry<String, PoiGroup> ent:  tabManager.gpsService.placesPoiGroups.entrySet()) {
						if ( tabManager.gpsService.isPlacesCollectionVisible(ent.getKey()) ) {
							Object[] positions;
							if (ent.getKey().equalsIgnoreCase("* Broadcast *")) {
								// As with user groups, the broadcast group reads its positions
								// from positions2.
								positions = ((BroadcastPoiGroup) ent.getValue()).positions2.values().toArray();
							} else {
								 positions = ent.getValue().positions.toArray();
							} 
							for (Object obj : positions) {
								GeoPosition position = (GeoPosition) obj; 
								if (counter >= idxFirstPos && counter <= idxLastPos) {
									HashMap row = position.extras;
									if (position.extras == null) {
										// refresh broken
										tabManager.refreshLists();
										 tabManager.poiListAdapter.notifyDataSetChanged();
										 if ( tabManager.paused ) {
											 tabManager.handler.postDelayed(tabManager.unbindRunnable, 100);
										 }
										return;
									}
									row.put("text_poi_name", position.name);
									row.put("text_created", position.getLabel(tabManager.gpsService));
									row.put("text_lat", "Lat: " + AppConfig.formatLatLon(CoordinateType.ONE, position.latitude, position.longitude));
									row.put("text_lon", "Lon: " + AppConfig.formatLatLon(CoordinateType.TWO, position.latitude, position.longitude));
									if (location != null) {
										row.put("text_distance", AppConfig.formatDistanceAlt(AppConfig.haversineDistance(position.latitude, position.longitude, location.getLatitude(), location.getLongitude(), "meter")));
									} else {
										row.put("text_distance", "NA");
									}
								}
								counter++;
							}
						}
					}
				}
			}
		}
		
		 // One adapter notification covers all rows updated in this run.
		 tabManager.poiListAdapter.notifyDataSetChanged();
		
		if ( tabManager.paused ) {
			 // When paused, the unbind step waits 1000 ms here, compared with 100 ms on the early
			 // exit.
			 tabManager.handler.postDelayed(tabManager.unbindRunnable, 1000);
		}
	}
}
