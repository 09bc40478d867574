/*
 * Sorts files in descending order of a text key. The key is the file name if the pattern finds a
 * match in it, otherwise the modification time rendered by AppConfig.dateFormatFileName.
 */
package com.torreza.race.logger;

import java.io.File;
import java.util.Comparator;
import java.util.regex.Pattern;

final class  PatternFileComparator implements Comparator {
	final FileSelect fileSelect;

	final Pattern pattern;

	PatternFileComparator(FileSelect fileSelect0, Pattern pattern0) {
		fileSelect = fileSelect0;
		pattern = pattern0;
	}

	public final int compare(Object f1, Object f2) {
		String name1 = ((File) f1).getName();
		String name2 = ((File) f2).getName();
		String check1 = name1;
		if (!pattern.matcher(name1).find()) {
			check1 = AppConfig.dateFormatFileName.format(Long.valueOf(((File) f1).lastModified()));
		}
		String nextCheck2 = name2;
		if (!pattern.matcher(name2).find()) {
			nextCheck2 = AppConfig.dateFormatFileName.format(Long.valueOf(((File) f2).lastModified()));
		}
		// Negating the case-insensitive comparison reverses the order, so key "b" sorts before key
		// "a".
		return check1.compareToIgnoreCase(nextCheck2) * -1;
	}
}
