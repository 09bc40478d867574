/*
 * Handles OK on the dialog shown when view finds no track file; it does nothing, and the dialog
 * closes.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class NmeaDismissListener implements DialogInterface.OnClickListener {

	final FileActionListener owner;

	NmeaDismissListener(FileActionListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		// dismiss
	}

}
