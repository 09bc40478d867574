/*
 * Cancels the dialog passed to the constructor whenever the attached view is clicked.
 */
package com.torreza.race.logger;

import android.app.Dialog;
import android.view.View;

final class CloseDialogListener implements android.view.View.OnClickListener {
	final Dialog dialog;

	CloseDialogListener(Dialog dialog1) {
		dialog = dialog1;
	}

	public final void onClick(View view) {
		dialog.cancel();
	}
}
