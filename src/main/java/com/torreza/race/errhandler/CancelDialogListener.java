package com.torreza.race.errhandler;

import android.content.DialogInterface;

/**
 * OK on the error dialog: restarts the main screen from a separate thread.
 */
final class CancelDialogListener implements DialogInterface.OnClickListener {
	final ErrorActivity activity;

	CancelDialogListener(ErrorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new ErrorRestartThread(this).start();
	}
}
