package com.torreza.race.logger;

import android.preference.Preference;

/**
 * Reloads Prefs on click; returning true marks the click handled.
 */
final class PrefsRefreshClickListener implements Preference.OnPreferenceClickListener {
	final Prefs prefs;

	 PrefsRefreshClickListener(Prefs prefs) {
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference arg0) {
		prefs.reloadPreferences();
        return true;
	}

}
