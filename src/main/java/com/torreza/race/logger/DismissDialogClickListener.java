/*
 * View click handler that cancels the dialog it was built with; unlike dismiss, cancel also fires
 * any cancel listener set on that dialog.
 */
package com.torreza.race.logger;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
	final FileSelect fileSelect;

	final Dialog dialog;

	DismissDialogClickListener(FileSelect fileSelect0, Dialog dialog0) {
		fileSelect = fileSelect0;
		dialog = dialog0;
	}

	public final void onClick(View v) {
		dialog.cancel();
	}
}
