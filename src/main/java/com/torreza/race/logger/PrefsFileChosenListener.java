/*
 * When a folder is chosen, stores its full path in prefs_log_dir_new and its last name component
 * in prefs_def_folder, then saves. It closes Prefs with result code 20005.
 */
package com.torreza.race.logger;

import android.content.Intent;
import android.os.Bundle;

import com.torreza.preferences.FileSelectionCallback;

import java.io.File;

final class PrefsFileChosenListener implements FileSelectionCallback {
	final Prefs prefs;

	 PrefsFileChosenListener(Prefs prefs) {
		this.prefs = prefs;
	}

	@Override
	public void onFileSelected(File f) {
		Prefs.prefs_log_dir_new=f.getPath();
		Prefs.prefs_def_folder=f.getName();
		Prefs.savePreferences();
		Intent i= new Intent(prefs, Prefs.class);
		Bundle extras = new Bundle();
		extras.putDouble("Dummy", 123);
		i.putExtras(extras);
		prefs.setResult(20005,i);
		prefs.finish();
	}

}
