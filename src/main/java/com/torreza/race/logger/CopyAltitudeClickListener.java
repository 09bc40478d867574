/*
 * Copies a current reading into the prefs_alt_ofst text preference, formatted by
 * AppConfig.formatAltitude, and toasts the same text.
 */
package com.torreza.race.logger;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.torreza.race.logger.position.AdvLocation;

final class CopyAltitudeClickListener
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

        // Stays 0 when the location branch runs but no last location exists, so the offset is then
        // written as a formatted zero.
        double p0 = 0;
        // AppConfig.lastBearing is used only when both AppConfig.flagS and
        // Prefs.prefs_use_pressure hold; otherwise the raw altitude of the last location is used.
        if (AppConfig.flagS && Prefs.prefs_use_pressure) {
            p0 = AppConfig.lastBearing;
        } else {
            AdvLocation location = AppConfig.getLastLocation();
            if (location != null) {
                p0 = location.getRawAltitude();
            }
        }
        Toast.makeText(prefs.getBaseContext(),
                prefs.getString(R.string.setting_to_)
                        + AppConfig.formatAltitude(p0), Toast.LENGTH_LONG)
                .show();

        final EditTextPreference editTextPreferenceAltOfst = (EditTextPreference) prefs
                .findPreference("prefs_alt_ofst");
        editTextPreferenceAltOfst.setText("" + AppConfig.formatAltitude(p0));
        return true;
    }

    CopyAltitudeClickListener(Prefs prefs) {
        this.prefs = prefs;
    }
}
