/*
 * Handles OK on the merged-track dialog from the view action; it does nothing, and the dialog
 * closes.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class MergedDismissListener implements DialogInterface.OnClickListener {

	final FileActionListener owner;

	MergedDismissListener(FileActionListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		// dismiss
	}

}
