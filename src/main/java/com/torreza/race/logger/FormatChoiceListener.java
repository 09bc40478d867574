/*
 * Handles a pick from a list of format names by mapping the chosen label to one of four track
 * files and opening it through FileSelect.openFile. Labels are compared case-insensitively, so
 * "gpx" and "GPX" both pick gpxFile.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

import java.io.File;
import java.util.List;

final class FormatChoiceListener implements DialogInterface.OnClickListener {
	final FileActionListener owner;

	final File kmlFile;

	final List formats;

	final File gpxFile;

	final File nmeaFile;

	final File csvFile;

	FormatChoiceListener(FileActionListener owner0, File kmlFile0, List formats0, File gpxFile0, File nmeaFile0, File csvFile0) {
		owner = owner0;
		kmlFile = kmlFile0;
		formats = formats0;
		gpxFile = gpxFile0;
		nmeaFile = nmeaFile0;
		csvFile = csvFile0;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The KML file is the default, so a label that matches none of the four names still opens
		// kmlFile.
		File fileOfChoice = kmlFile;
		if (((String) formats.get(which)).equalsIgnoreCase("KML")) {
			fileOfChoice = kmlFile;
		}
		if (((String) formats.get(which)).equalsIgnoreCase("GPX")) {
			fileOfChoice = gpxFile;
		}
		if (((String) formats.get(which)).equalsIgnoreCase("NMEA")) {
			fileOfChoice = nmeaFile;
		}
		if (((String) formats.get(which)).equalsIgnoreCase("CSV")) {
			fileOfChoice = csvFile;
		}
		owner.fileSelect.openFile(fileOfChoice);
	}
}
