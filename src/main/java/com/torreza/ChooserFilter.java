package com.torreza;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Select mode lists directories only. Otherwise every name, directories included, must end with
 * extensionFilter unless the filter is empty.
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
				: (!this.chooser.extensionFilter.equalsIgnoreCase("") ? f.getName().endsWith(this.chooser.extensionFilter) : true);
	}
}
