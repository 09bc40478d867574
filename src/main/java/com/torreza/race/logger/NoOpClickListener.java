/*
 * Dialog click handler that does nothing, for a choice that needs no action beyond the dialog's
 * own.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	final FileActionListener owner;

	NoOpClickListener(FileActionListener owner0) {
		owner = owner0;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
