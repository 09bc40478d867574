/*
 * Orders GeoPosition objects by their haversine distance in meters from a fixed origin, nearest
 * first. Both distances are worked out again on every comparison.
 */
package com.torreza.race.logger;

import com.torreza.race.logger.position.GeoPosition;

import java.util.Comparator;

// implements a comparator for distance between items and base point
final class DistanceComparator implements Comparator {
	
	final TabPOILayerManager tabManager;
	final GeoPosition origin;
	
	DistanceComparator(TabPOILayerManager tabPOILayerManager, GeoPosition origin) {
		tabManager = tabPOILayerManager;
		this.origin = origin;
	}
	@Override
	final public int compare(Object o1, Object o2) {
		
		GeoPosition position1 = (GeoPosition) o1;
		GeoPosition position2 = (GeoPosition) o2;
		
		double d1 = AppConfig.haversineDistance(position1.latitude, position1.longitude, origin.latitude, origin.longitude, "meter");
		double d2 = AppConfig.haversineDistance(position2.latitude, position2.longitude, origin.latitude, origin.longitude, "meter");
		
		// Comparing the doubles directly keeps the sign without casting to int, which could round
		// away differences under one meter. For example, 50 m against 120 m gives -1, and equal
		// distances give 0.
		return (d1 > d2 ? 1 : (d1 < d2 ? -1 : 0));
	
	}
}
