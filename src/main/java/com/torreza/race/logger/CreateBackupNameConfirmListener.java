/*
 * Writes the current preferences to a named backup file in the Backups folder under the storage
 * directory, creating the folder if it is absent, and shows a toast for success or failure.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

import java.io.File;

final class CreateBackupNameConfirmListener implements DialogInterface.OnClickListener {

	final CreateBackupClickListener owner;
	final EditText nameField;

	CreateBackupNameConfirmListener(CreateBackupClickListener owner, EditText nameField) {
		this.owner = owner;
		this.nameField = nameField;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			String newValue = nameField.getText().toString();
			File dir = Prefs.getStorageDir();
			File bkpdir = new File(dir.getPath(), "Backups");
			if (!bkpdir.exists()) {
				bkpdir.mkdir();
			}
			// The typed name gets a fixed suffix before trimAffix is applied with "_": "trip"
			// becomes "trip_ugl_prefs_bkp.xml", and an empty name gives "_ugl_prefs_bkp.xml"
			// before trimming.
			String value = newValue + "_ugl_prefs_bkp.xml";
			value = AppConfig.trimAffix(value, "_");
			File file = new File(bkpdir.getPath(), value);
			Prefs.exportPreferences(file);
			DebugLog.showToast(owner.activity, "Prefs", owner.activity.getString(R.string.backup_created), ToastMode.always);
		} catch (Exception ex) {
			DebugLog.showToast(owner.activity, "Prefs", owner.activity.getString(R.string.failed_to_create_backup), ToastMode.always);
		}
	}
}
