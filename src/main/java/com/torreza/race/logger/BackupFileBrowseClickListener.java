/*
 * Opens a file chooser filtered to .xml in the Backups folder under the storage directory, or in
 * the storage directory itself when that folder is absent; a picked file goes to
 * BackupFileChosenListener for a restore prompt.
 */
package com.torreza.race.logger;

import android.preference.Preference;

import com.torreza.FileChooser;

import java.io.File;

final class BackupFileBrowseClickListener implements Preference.OnPreferenceClickListener {

	final Prefs activity;

	BackupFileBrowseClickListener(Prefs activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		FileChooser fc = new FileChooser();
		fc.allowSelect = false;
		fc.autoCreateSubdir = false;
		File dir = Prefs.getStorageDir();
		File bkpdir = new File(dir.getPath(), "Backups");
		if (!bkpdir.exists()) {
			bkpdir = Prefs.getStorageDir();
		}
		fc.extensionFilter = ".xml";
		fc.fileListener = new BackupFileChosenListener(this);
		fc.browse(bkpdir.getPath(), activity);
		return true;
	}
}
