/*
 * Downloads the fixed-name preferences backup into the storage directory through the session,
 * imports it, deletes the temporary file and closes Prefs with result 20005. Errors collected by
 * the shared callback during the download are rethrown, so a reported failure never reaches the
 * import; any exception ends in a failure toast and leaves the activity open.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.content.Intent;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

import java.io.File;

final class RestoreConfirmListener implements DialogInterface.OnClickListener {

	final RestoreBackupClickListener owner;
	final ReportSender session;
	final BackupTaskCallback resultHandler;

	RestoreConfirmListener(RestoreBackupClickListener owner, ReportSender session, BackupTaskCallback resultHandler) {
		this.owner = owner;
		this.session = session;
		this.resultHandler = resultHandler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			File dir = Prefs.getStorageDir();
			File file = new File(dir.getPath(), "ugl_prefs_bkp_r.xml");
			// Removes any leftover copy before the download writes it.
			if (file.exists()) {
				file.delete();
			}
			session.downloadFile("ugl_prefs_bkp_r.xml", file);
			if (!resultHandler.message.equalsIgnoreCase("")) {
				throw new Exception(resultHandler.message);
			}
			Prefs.importPreferences(file);
			if (file.exists()) {
				file.delete();
			}
			DebugLog.showToast(owner.activity, "Prefs", owner.activity.getString(R.string.backup_restored), ToastMode.always);
			Intent intent = new Intent(owner.activity, Prefs.class);
			owner.activity.setResult(20005, intent);
			owner.activity.finish();
		} catch (Exception ex) {
			DebugLog.showToast(owner.activity, "Prefs", owner.activity.getString(R.string.failed_to_restore_backup), ToastMode.always);
		}
	}
}
