/*
 * Filename filter that accepts names ending in ".map", matched case-sensitively: "a.map" passes,
 * "a.MAP" does not.
 */
package com.torreza.race.logger;

import java.io.File;
import java.io.FilenameFilter;

final class MapFileFilter
	implements FilenameFilter
{
	final GPS gps;

	MapFileFilter(GPS paramGPS)
	{
		this.gps = paramGPS;
	}

	public final boolean accept(File paramFile, String paramString)
	{
		return paramString.endsWith(".map");
	}
}
