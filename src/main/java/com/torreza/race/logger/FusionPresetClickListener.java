/*
 * Asks for confirmation before the Fusion preset is applied. A click builds an AlertDialog on the
 * prefs activity whose Apply button runs FusionPresetApplyListener. The cancel button and
 * cancelling the dialog go to listeners that do nothing.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.preference.Preference;

final class FusionPresetClickListener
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
        b.setTitle("Fusion");
        b.setMessage("Do you really want to apply the Fusion preset?");
        b.setPositiveButton("Apply", new FusionPresetApplyListener(this));
        b.setNegativeButton(R.string.cancel, new FusionPresetNegativeListener(this));
        b.setOnCancelListener(new FusionPresetCancelListener(this)).show();
        // True marks the preference click as handled.
        return true;
    }

    FusionPresetClickListener(Prefs prefs) {
        this.prefs = prefs;
    }
}
