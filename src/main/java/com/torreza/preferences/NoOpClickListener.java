/*
 * Negative-button handler for FileChooserListener's restart dialog. Its empty body leaves the
 * chosen path unapplied, while AlertDialog dismisses the dialog itself.
 */
package com.torreza.preferences;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	final FileChooserListener parent;
	NoOpClickListener(FileChooserListener parent) {
		this.parent = parent;
	}
	public final void onClick(DialogInterface dialog, int which) {
	}
}
