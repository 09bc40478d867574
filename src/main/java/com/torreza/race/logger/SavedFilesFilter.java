/*
 * Filters a folder listing down to saved kml, txt, nmea, gpx and csv track files. It reads
 * gpsService on each call, so FileSelect must already hold a connected service.
 */
package com.torreza.race.logger;

import java.io.File;
import java.io.FilenameFilter;

final class SavedFilesFilter implements FilenameFilter {
	final FileSelect fileSelect;

	SavedFilesFilter(FileSelect fileSelect0) {
		fileSelect = fileSelect0;
	}

	// Accepts saved track files; skips helper files and the track currently being logged
	public final boolean accept(File dir, String name) {
		// cats.txt, status.txt and every .bt. variant of the five kinds are rejected before the
		// extension checks.
		if (!name.equalsIgnoreCase("cats.txt") && !name.equalsIgnoreCase("status.txt") &&
				!name.endsWith(".bt.nmea") && !name.endsWith(".bt.txt")  && !name.endsWith(".bt.kml")   && !name.endsWith(".bt.gpx")   && !name.endsWith(".bt.csv")) {
			if (name.endsWith(".kml")) {
				// The .dp. variants of kml, gpx and csv are always rejected, whether or not
				// logging is running.
				if (name.endsWith(".dp.kml")) {
					return false;
				}
				// poi.kml is never listed, even when no log is running.
				if (!name.equals("poi.kml") && (!(fileSelect.gpsService.isLogging) || !name.contains(fileSelect.gpsService.logBaseName))) {
					return true;
				}
			}
			if ((name.endsWith(".txt") && (!(fileSelect.gpsService.isLogging) || !name.contains(fileSelect.gpsService.logBaseName))) || (name.endsWith(".nmea") && (!(fileSelect.gpsService.isLogging) || !name.contains(fileSelect.gpsService.logBaseName)))) {
				return true;
			}
			if (name.endsWith(".gpx")) {
				if (name.endsWith(".dp.gpx")) {
					return false;
				}
				if (!(fileSelect.gpsService.isLogging) || !name.contains(fileSelect.gpsService.logBaseName)) {
					return true;
				}
			}
			if (name.endsWith(".csv")) {
				if (name.endsWith(".dp.csv")) {
					return false;
				}
				if (!(fileSelect.gpsService.isLogging) || !name.contains(fileSelect.gpsService.logBaseName)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
}
