/*
 * Negative button of the backup-name dialog; it does nothing, so no backup file is written.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class CreateBackupCancelListener implements DialogInterface.OnClickListener {

	final CreateBackupClickListener owner;

	CreateBackupCancelListener(CreateBackupClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
