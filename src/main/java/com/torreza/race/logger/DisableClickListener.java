package com.torreza.race.logger;

import android.preference.Preference;

/**
 * Passes false to Prefs.showBluetoothPicker; the click always counts as handled.
 */
final class DisableClickListener implements Preference.OnPreferenceClickListener {
	final Prefs prefs;

	 DisableClickListener(Prefs prefs) {
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference arg0) {
        prefs.showBluetoothPicker(false);
        return true;
	}

}
