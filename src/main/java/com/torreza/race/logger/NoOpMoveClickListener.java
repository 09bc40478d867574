/*
 * Dialog click handler with an empty body, so the click runs no code of its own.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class NoOpMoveClickListener implements DialogInterface.OnClickListener {
	final FileSelect fileSelect;

	NoOpMoveClickListener(FileSelect fileSelect0) {
		fileSelect = fileSelect0;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
