/*
 * Resets the prefs_alt_ofst preference, the same one that CopyAltitudeClickListener fills, to zero
 * formatted by AppConfig.formatAltitude, and toasts the value it writes.
 */
package com.torreza.race.logger;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.Toast;

final class ResetAltitudeOffsetClickListener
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

        double p0 = 0;
        Toast.makeText(prefs.getBaseContext(),
                prefs.getString(R.string.resetting_to_)
                        + AppConfig.formatAltitude(p0), Toast.LENGTH_LONG)
                .show();

        final EditTextPreference editTextPreferenceAltOfst = (EditTextPreference) prefs
                .findPreference("prefs_alt_ofst");
        // Concatenating with "" turns the formatted value into the String the preference stores,
        // so the toast and the field show the same text.
        editTextPreferenceAltOfst.setText("" + AppConfig.formatAltitude(p0));
        return true;
    }

    ResetAltitudeOffsetClickListener(Prefs prefs) {
        this.prefs = prefs;
    }
}
