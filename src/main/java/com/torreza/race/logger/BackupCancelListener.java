/*
 * Empty cancel handler for the backup dialog; cancelling it changes nothing and schedules no
 * backup.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class BackupCancelListener implements DialogInterface.OnCancelListener {
	final BackupClickListener parent;

	 BackupCancelListener(BackupClickListener parent) {
		this.parent = parent;
	}

	public void onCancel(DialogInterface dialog) {
	}

}
