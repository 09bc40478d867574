/*
 * Starts a restore from the online backup. It builds a ReportSender session with a fresh
 * BackupTaskCallback, and if the session is logged on, shows a confirmation dialog whose Restore
 * button hands both to RestoreConfirmListener; otherwise, or if the check throws, a toast explains
 * why nothing opens.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.preference.Preference;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

final class RestoreBackupClickListener implements Preference.OnPreferenceClickListener {

	final Prefs activity;

	RestoreBackupClickListener(Prefs activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The same callback instance goes to the session and to the confirm listener, so errors
		// logged during the download appear in the message it reads.
		final BackupTaskCallback ic = new BackupTaskCallback(activity, (byte) 0);
		final ReportSender session = new ReportSender(activity, null, null, null, ic);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.restore);
		builder.setMessage(R.string.do_you_really_want_to_restore_the_backup_);
		// The dialog is built before the login check but shown only when the check passes.
		builder.setPositiveButton(R.string.restore, new RestoreConfirmListener(this, session, ic));
		builder.setNegativeButton(R.string.cancel, new RestoreCancelClickListener(this));
		builder.setOnCancelListener(new RestoreDismissListener(this));
		try {
			if (session.verifyUos()) {
				builder.show();
			} else {
				DebugLog.showToast(activity, "Prefs", "You need to be logged on to UOS", ToastMode.always);
			}
		} catch (Exception ex) {
			DebugLog.showToast(activity, "Prefs", activity.getString(R.string.failed_to_restore_backup), ToastMode.always);
		}
		return true;
	}
}
