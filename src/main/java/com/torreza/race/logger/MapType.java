package com.torreza.race.logger;

/**
 * Which primary map the main screen shows: the plain base map, the base map with a tile source,
 * or the offline map.
 */
public enum MapType {
	NORMAL,
	TILE,
	offline
}
