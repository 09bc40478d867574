/*
 * Puts prefs_pressure, the field that both altitude-based listeners write, back to 1013.25, the
 * standard-atmosphere sea-level pressure in hPa, and toasts it.
 */
package com.torreza.race.logger;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.Toast;

final class ResetPressureClickListener
        implements
        Preference.OnPreferenceClickListener {
    final Prefs prefs;
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * android.preference.Preference.OnPreferenceClickListener#onPreferenceClick
     * (android.preference.Preference)
     */
    public boolean onPreferenceClick(Preference p) {
        double p0 = 1013.25;
        Toast.makeText(prefs.getBaseContext(),
                prefs.getString(R.string.resetting_to_)
                        + p0, Toast.LENGTH_LONG).show();

        final EditTextPreference editTextPreferencePressure = (EditTextPreference) prefs
                .findPreference("prefs_pressure");
        // String.valueOf(1013.25) yields "1013.25", the same text format that the altitude
        // listeners write.
        editTextPreferencePressure.setText(String.valueOf(p0));
        return true;
    }

    ResetPressureClickListener(Prefs prefs) {
        this.prefs = prefs;
    }
}
