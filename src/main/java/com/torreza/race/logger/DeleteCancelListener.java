/*
 * Handles the No button of the delete confirmation. It does nothing, the dialog closes and no file
 * is touched.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {

	final FileActionListener owner;

	DeleteCancelListener(FileActionListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
	}

}
