/*
 * Asks for confirmation before the Passive preset is applied. A click builds an AlertDialog on the
 * prefs activity whose Apply button runs PassivePresetApplyListener. The cancel button and
 * cancelling the dialog go to listeners that do nothing.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.preference.Preference;

final class PassivePresetClickListener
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
    @Override
    public boolean onPreferenceClick(Preference p) {

        AlertDialog.Builder b = new AlertDialog.Builder(
                prefs);
        b.setTitle("Passive");
        b.setMessage("Do you really want to apply the Passive preset?");
        b.setPositiveButton("Apply", new PassivePresetApplyListener(this));
        b.setNegativeButton(R.string.cancel, new PassivePresetNegativeListener(this));
        b.setOnCancelListener(new PassivePresetCancelListener(this)).show();
        // True marks the preference click as handled.
        return true;
    }

    PassivePresetClickListener(Prefs prefs) {
        this.prefs = prefs;
    }
}
