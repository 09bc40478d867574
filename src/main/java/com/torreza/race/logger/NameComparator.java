/*
 * Orders GeoPosition objects by name using case-sensitive String.compareTo.
 */
package com.torreza.race.logger;

import com.torreza.race.logger.position.GeoPosition;

import java.util.Comparator;

// implements a comparator for name attribute
final class NameComparator implements Comparator {
	
	final TabPOILayerManager tabLayerManager;

	NameComparator(TabPOILayerManager tabLayerManager) {
		this.tabLayerManager = tabLayerManager;
	}
	@Override
	final public int compare(Object o1, Object o2) {
		GeoPosition position1 = (GeoPosition) o1;
		GeoPosition position2 = (GeoPosition)o2;
		
		// A null name is replaced on the object itself, not just for the comparison, so the POI
		// keeps the name "<null>" after sorting. That text sorts after names starting with a digit
		// and before names starting with a letter.
		if (position1.name == null) {
			position1.name = "<null>";
		}
		if (position2.name == null) {
			position2.name = "<null>";
		}
		
		return position1.name.compareTo(position2.name);
	}
}
