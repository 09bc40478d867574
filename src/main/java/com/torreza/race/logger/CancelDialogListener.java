/*
 * Cancels the dialog passed to the constructor whenever the attached view is clicked.
 */
package com.torreza.race.logger;

import android.app.Dialog;
import android.view.View;

final class CancelDialogListener implements android.view.View.OnClickListener {
	final Dialog dialog;	

	CancelDialogListener(Dialog dialog1) {
		dialog = dialog1;
	}

	public final void onClick(View view) {
		dialog.cancel();
	}
}
