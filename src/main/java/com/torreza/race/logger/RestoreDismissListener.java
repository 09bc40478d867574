/*
 * Cancel handler for the online-restore dialog, run on a back press or an outside touch; it does
 * nothing.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class RestoreDismissListener implements DialogInterface.OnCancelListener {

	final RestoreBackupClickListener owner;

	RestoreDismissListener(RestoreBackupClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
