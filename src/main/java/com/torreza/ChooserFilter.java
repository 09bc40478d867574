package com.torreza;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Select mode lists directories only. Otherwise directories, to browse into, and the files whose
 * names end with extensionFilter, or all files when the filter is empty.
 */
final class ChooserFilter implements FilenameFilter {
	final FileChooser chooser;

	ChooserFilter(FileChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public final boolean accept(File dir, String name) {
		File f = new File(dir, name);
		return this.chooser.allowSelect ? f.isDirectory()
				: (!this.chooser.extensionFilter.equalsIgnoreCase("") ? f.isDirectory() || f.getName().endsWith(this.chooser.extensionFilter) : true);
	}
}
