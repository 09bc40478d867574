/*
 * Cancel handler for the restart dialog built by FileChooserListener; its empty body leaves the
 * preference text and its callback untouched.
 */
package com.torreza.preferences;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
	final FileChooserListener parent;
	CancelDialogListener(FileChooserListener parent) {
		this.parent = parent;
	}
	public final void onCancel(DialogInterface dialog) {
	}
}
