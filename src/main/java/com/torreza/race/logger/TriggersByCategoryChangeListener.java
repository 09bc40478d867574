/*
 * Copies the new boolean value into Prefs.prefs_triggers_by_cat; returning true lets the
 * preference store it. A non-Boolean value makes the cast throw.
 */
package com.torreza.race.logger;

import android.preference.Preference;

final class TriggersByCategoryChangeListener implements Preference.OnPreferenceChangeListener {
	final Prefs prefs;

	 TriggersByCategoryChangeListener(Prefs prefs) {
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceChange(Preference arg0, Object newValue) {
		Prefs.prefs_triggers_by_cat = ((Boolean) newValue).booleanValue();
		return true;
	}

}
