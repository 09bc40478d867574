/*
 * Handles the confirm button of the dialog that switches settings to the Professional profile. It
 * stores the profile flags, resets cached storage and selection state, and closes the Prefs
 * activity with result code 20004 so the caller can react.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torreza.DebugLog;
import com.torreza.preferences.MyListPreference;

final class ActiveProfileListener implements DialogInterface.OnClickListener {

	final Prefs activity;
	final SharedPreferences prefs;
	final SharedPreferences.Editor editor;

	ActiveProfileListener(Prefs activity, SharedPreferences prefs, SharedPreferences.Editor editor) {
		this.activity = activity;
		this.prefs = prefs;
		this.editor = editor;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		String msg = "Changing active profile...";
		DebugLog.showToast(activity, activity.tag, msg);
		// Reads the profile before it is overwritten below; only when the stored profile is
		// already Professional (any case) is the user-level list set to pro's level, 3.
		if (prefs.getString("active_profile", "Default").equalsIgnoreCase("Professional")) {
			MyListPreference lp = (MyListPreference) activity.findPreference("prefs_user_lvl");
			lp.setValue("" + UserLevel.pro.getLevel());
		}
		editor.putBoolean("allow_profiles", true);
		editor.putString("active_profile", "Professional");
		// commit() writes synchronously, so the new active_profile is stored before the activity
		// finishes.
		editor.commit();
		Prefs.cached_StorageDir = null;
		FileSelect.selectedDir = "";
		AppConfig.clearCategories();
		Intent result = new Intent(activity, Prefs.class);
		activity.setResult(20004, result);
		activity.finish();
	}
}
