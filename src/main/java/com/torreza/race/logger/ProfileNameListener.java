/*
 * Confirms a new profile name: a non-empty name becomes the active profile with profiles enabled,
 * while an empty one only shows a warning. In both cases the cached storage directory, the
 * selected folder and the categories are reset, and the Prefs activity closes with result 20004.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.torreza.DebugLog;

final class ProfileNameListener implements DialogInterface.OnClickListener {

	final ProfileChangeListener owner;
	final EditText nameField;
	final SharedPreferences.Editor editor;

	ProfileNameListener(ProfileChangeListener owner, EditText nameField, SharedPreferences.Editor editor) {
		this.owner = owner;
		this.nameField = nameField;
		this.editor = editor;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String newValue = nameField.getText().toString();
		// Only the exact empty string is rejected, so a name of spaces counts as non-empty and is
		// stored as typed.
		if (!newValue.equalsIgnoreCase("")) {
			String msg = "Adding Profile...";
			DebugLog.showToast(owner.prefs, owner.prefs.tag, msg);
			editor.putBoolean("allow_profiles", true);
			editor.putString("active_profile", newValue);
			editor.commit();
		} else {
			String msg = "Name cannot be empty...";
			DebugLog.showToast(owner.prefs, owner.prefs.tag, msg);
		}
		// These resets and the finish run even when nothing was saved.
		Prefs.cached_StorageDir = null;
		FileSelect.selectedDir = "";
		AppConfig.clearCategories();
		Intent result = new Intent(owner.prefs, Prefs.class);
		owner.prefs.setResult(20004, result);
		owner.prefs.finish();
	}
}
