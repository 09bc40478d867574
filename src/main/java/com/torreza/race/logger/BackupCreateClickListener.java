/*
 * Exports preferences to a fixed file in the storage directory, then uploads it through a
 * ReportSender session if that session is logged on, and deletes the local copy; each outcome ends
 * in a toast.
 */
package com.torreza.race.logger;

import android.preference.Preference;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

import java.io.File;

final class BackupCreateClickListener implements Preference.OnPreferenceClickListener {

	final Prefs activity;

	BackupCreateClickListener(Prefs activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		try {
			File dir = Prefs.getStorageDir();
			File file = new File(dir.getPath(), "ugl_prefs_bkp_r.xml");
			// Removes a leftover copy before the export writes the file again.
			if (file.exists()) {
				file.delete();
			}
			Prefs.exportPreferences(file);
			BackupTaskCallback ic = new BackupTaskCallback(activity, (byte) 0);
			ReportSender session = new ReportSender(activity, null, null, null, ic);
			if (session.verifyUos()) {
				session.publishUos(file, true);
				// The callback appends error comments to message, so any non-empty text means the
				// upload failed; rethrowing it reaches the failure toast and keeps the local file.
				if (!ic.message.equalsIgnoreCase("")) {
					throw new Exception(ic.message);
				}
				if (file.exists()) {
					file.delete();
				}
				DebugLog.showToast(activity, "Prefs", "Backup created & uploaded", ToastMode.always);
			} else {
				DebugLog.showToast(activity, "Prefs", "You need to be logged on to UOS", ToastMode.always);
			}
		} catch (Exception ex) {
			DebugLog.showToast(activity, "Prefs", "Failed to create/upload backup", ToastMode.always);
		}
		return true;
	}
}
