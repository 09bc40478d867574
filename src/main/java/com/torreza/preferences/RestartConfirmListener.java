/*
 * Confirm handler for the restart dialog. It hands the chosen path to the preference's callback,
 * if one is set, without changing the preference text.
 */
package com.torreza.preferences;

import android.content.DialogInterface;

import java.io.File;

final class RestartConfirmListener implements DialogInterface.OnClickListener {
	final FileChooserListener parent;
	final String path;

	RestartConfirmListener(FileChooserListener parent, String path) {
		this.parent = parent;
		this.path=path;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if (parent.preference.callback!=null) {
			parent.preference.callback.onFileSelected(new File(path));
		}

	}
}
