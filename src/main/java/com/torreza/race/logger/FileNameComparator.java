/*
 * Orders File objects by name alone, ignoring case and folder, so "b.kml" sorts before "C.gpx"; a
 * non-File argument throws ClassCastException.
 */
package com.torreza.race.logger;

import java.io.File;
import java.util.Comparator;

final class  FileNameComparator implements Comparator {
	final FileSelect fileSelect;

	FileNameComparator(FileSelect fileSelect0) {
		fileSelect = fileSelect0;
	}

	public final int compare(Object f1, Object f2) {
		return ((File) f1).getName().compareToIgnoreCase(((File) f2).getName());
	}
}
