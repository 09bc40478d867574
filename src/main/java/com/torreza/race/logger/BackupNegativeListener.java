/*
 * Empty handler for the backup dialog's cancel button; the dialog closes itself and nothing is
 * backed up.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class BackupNegativeListener implements DialogInterface.OnClickListener {
	final BackupClickListener parent;

    BackupNegativeListener(BackupClickListener parent) {
		this.parent = parent;
	}

	public void onClick(DialogInterface dialog, int which) {

	}
}
