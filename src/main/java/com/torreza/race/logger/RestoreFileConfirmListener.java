/*
 * Imports preferences from the backup file the user picked in the chooser and, on success, shows a
 * toast and closes Prefs with result 20005. The activity is reached through the chosen-file
 * listener's owner. Any exception shows a failure toast and leaves the activity open, and the
 * picked file is not deleted.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.content.Intent;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

import java.io.File;

final class RestoreFileConfirmListener implements DialogInterface.OnClickListener {

	final BackupFileChosenListener owner;
	final File file;

	RestoreFileConfirmListener(BackupFileChosenListener owner, File file) {
		this.owner = owner;
		this.file = file;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			Prefs.importPreferences(file);
			DebugLog.showToast(owner.owner.activity, "Prefs", owner.owner.activity.getString(R.string.backup_restored), ToastMode.always);
			Intent intent = new Intent(owner.owner.activity, Prefs.class);
			owner.owner.activity.setResult(20005, intent);
			owner.owner.activity.finish();
		} catch (Exception ex) {
			DebugLog.showToast(owner.owner.activity, "Prefs", owner.owner.activity.getString(R.string.failed_to_restore_backup), ToastMode.always);
		}
	}
}
