/*
 * Accepts only file names ending in .jgw, case-sensitively; the directory and the stored activity
 * are not consulted.
 */
package com.torreza.race.logger;

import java.io.File;
import java.io.FilenameFilter;

final class JgwFileFilter3 implements FilenameFilter {

	final Prefs activity;

	JgwFileFilter3(Prefs activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return filename.endsWith(".jgw");
	}
}
