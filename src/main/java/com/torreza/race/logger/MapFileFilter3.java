/*
 * Accepts only file names ending in .map, case-sensitively; the directory and the stored activity
 * are not consulted.
 */
package com.torreza.race.logger;

import java.io.File;
import java.io.FilenameFilter;

final class MapFileFilter3 implements FilenameFilter {

	final Prefs activity;

	MapFileFilter3(Prefs activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return filename.endsWith(".map");
	}
}
