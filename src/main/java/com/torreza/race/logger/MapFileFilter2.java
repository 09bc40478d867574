/*
 * Accepts only names ending exactly in .map, case-sensitive, ignoring the directory argument.
 */
package com.torreza.race.logger;

import java.io.File;
import java.io.FilenameFilter;

final class MapFileFilter2 implements FilenameFilter {
	final MapViewerOfflineNew mapViewer;

	MapFileFilter2(MapViewerOfflineNew mapViewer) {
		this.mapViewer = mapViewer;
	}

	public boolean accept(File file, String name) {
		return name.endsWith(".map");
	}
}
