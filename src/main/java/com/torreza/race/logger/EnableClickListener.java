package com.torreza.race.logger;

import android.preference.Preference;

/**
 * Passes true to Prefs.showBluetoothPicker; the click always counts as handled.
 */
final class EnableClickListener implements Preference.OnPreferenceClickListener {
	final Prefs prefs;

	 EnableClickListener(Prefs prefs) {
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference arg0) {
        prefs.showBluetoothPicker(true);
        return true;
		
	}

}
