/*
 * PoiGroup variant that holds a service reference and a TreeMap of positions sorted by integer
 * key.
 */
package com.torreza.race.logger;

import com.torreza.race.logger.position.GeoPosition;

import java.util.TreeMap;

public final class BroadcastPoiGroup extends PoiGroup {
    final GPSService service2;
	public TreeMap<Integer, GeoPosition> positions2 = new TreeMap<Integer, GeoPosition>();

	public BroadcastPoiGroup(GPSService service) {
		super();
        service2 = service;

	}
}
