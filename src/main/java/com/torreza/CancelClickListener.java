/*
 * Handles the chooser's Cancel button by reporting a null file to cancelListener, when one is set,
 * and closing the dialog.
 */
package com.torreza;

import android.content.DialogInterface;

import java.io.File;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final FileChooser chooser;

	CancelClickListener(FileChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (this.chooser.cancelListener != null) {
			this.chooser.cancelListener.onFileSelected((File) null);
		}

		dialog.dismiss();
	}
}
