/*
 * Asks for confirmation before the GPS + Network preset is applied. A click builds an AlertDialog
 * on the prefs activity whose Apply button runs GpsNetworkPresetApplyListener. The cancel button
 * and cancelling the dialog go to listeners that do nothing.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.preference.Preference;

final class GpsNetworkPresetClickListener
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
        b.setTitle("GPS + Network");
        b.setMessage("Do you really want to apply the GPS + Network preset?");
        b.setPositiveButton("Apply", new GpsNetworkPresetApplyListener(this));
        b.setNegativeButton(R.string.cancel, new GpsNetworkPresetNegativeListener(this));
        b.setOnCancelListener(new GpsNetworkPresetCancelListener(this)).show();
        // True marks the preference click as handled.
        return true;
    }

    GpsNetworkPresetClickListener(Prefs prefs) {
        this.prefs = prefs;
    }
}
