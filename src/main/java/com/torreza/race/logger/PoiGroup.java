package com.torreza.race.logger;

import com.torreza.race.logger.position.GeoPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A named group of POIs held by GPSService: all positions, and the same positions by day and by
 * track where the source gives them.
 */
public class PoiGroup {
	public List<GeoPosition> positions = new ArrayList<GeoPosition>();
	public HashMap<String, List<GeoPosition>> positionsByDay = new HashMap<String, List<GeoPosition>>();
	public HashMap<String, List<GeoPosition>> positionsByTrack = new HashMap<String, List<GeoPosition>>();
}
