package com.torreza.race.logger;

import android.preference.Preference;

final class PrefsActionClickListener implements Preference.OnPreferenceClickListener {

	final Prefs activity;

	PrefsActionClickListener(Prefs activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Opens the restore-defaults dialog and always reports the click as handled.
		activity.showRestoreDefaultsDialog();
		return true;
	}
}
