package com.torreza.race.errhandler;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
	final ErrorActivity activity;

	CancelListener(ErrorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling the dialog always restarts GPS, from a separate thread.
		new CancelRestartThread(this).start();
	}
}
