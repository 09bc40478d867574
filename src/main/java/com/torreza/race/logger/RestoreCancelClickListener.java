/*
 * Cancel button of the online-restore dialog; it does nothing, so no file is downloaded and the
 * settings stay as they are.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class RestoreCancelClickListener implements DialogInterface.OnClickListener {

	final RestoreBackupClickListener owner;

	RestoreCancelClickListener(RestoreBackupClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
