/*
 * Handles a tap on a chooser list item, whose position indexes the entries array that browse
 * filled in step with the labels.
 */
package com.torreza;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

final class EntryClickListener implements DialogInterface.OnClickListener {
	final FileChooser chooser;
	final Context context;

	EntryClickListener(FileChooser chooser, Context context) {
		this.chooser = chooser;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		File f = this.chooser.entries[which];
		// The * pseudo-entry opens the storage-root view, directories including / and .. are
		// browsed, and other files go to fileListener.
		if (f.getName().equals("*")) {
			this.chooser.browse("*", this.context);
		} else if (f.isDirectory()) {
			this.chooser.browse(f.getAbsolutePath(), this.context);
		} else if (this.chooser.fileListener != null) {
			this.chooser.fileListener.onFileSelected(f);
		}

	}
}
