/*
 * Cancel handler for the local-file restore dialog; cancelling with a back press or an outside
 * touch does nothing.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class RestoreFileDismissListener implements DialogInterface.OnCancelListener {

	final BackupFileChosenListener owner;

	RestoreFileDismissListener(BackupFileChosenListener owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
