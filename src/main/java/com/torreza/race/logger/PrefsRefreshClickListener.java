package com.torreza.race.logger;

import android.preference.Preference;

/**
 * Opens the restore-defaults dialog on click; returning true marks the click handled.
 */
final class PrefsRefreshClickListener implements Preference.OnPreferenceClickListener {
	final Prefs prefs;

	 PrefsRefreshClickListener(Prefs prefs) {
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference arg0) {
		prefs.showRestoreDefaultsDialog();
        return true;
	}

}
