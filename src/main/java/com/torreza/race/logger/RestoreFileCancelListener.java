/*
 * Cancel button of the local-file restore dialog; it ignores the click, leaving the chosen file
 * unimported.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class RestoreFileCancelListener implements DialogInterface.OnClickListener {

	final BackupFileChosenListener owner;

	RestoreFileCancelListener(BackupFileChosenListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
