/*
 * Cancel handler that ignores the event, so the dialog is dismissed with no settings changed.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class CancelListener5 implements DialogInterface.OnCancelListener {

	final Prefs activity;

	CancelListener5(Prefs activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
