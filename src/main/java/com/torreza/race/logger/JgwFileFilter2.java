package com.torreza.race.logger;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Used to filter a list of JGW files.
 */
final class JgwFileFilter2 implements FilenameFilter {
	private final MapViewerV2 viewer;
	JgwFileFilter2(final MapViewerV2 sv) {
		this.viewer = sv;
	}
	@Override
	public final boolean accept(final File dir, final String name) {
		// The match ignores case, so ".JGW" and ".jgw" are both accepted. The directory is not
		// checked.
		return name.toLowerCase().endsWith(".jgw");
	}
}
