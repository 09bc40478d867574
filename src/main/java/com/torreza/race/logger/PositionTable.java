package com.torreza.race.logger;

import com.torreza.race.logger.position.GeoPosition;

import java.util.TreeMap;

/**
 * A position store that also holds positions in a map sorted by integer key.
 */
public final class PositionTable extends PositionStore {
    final GPSService service2;
	public TreeMap<Integer, GeoPosition> positions2 = new TreeMap<Integer, GeoPosition>();

	public PositionTable(GPSService service) {
		super(service);
        service2 = service;

	}
}
