/*
 * Confirms a restore before it is requested. The dialog's restore button goes to
 * RestoreOkListener, which asks BackupManager for the restore. Its cancel button and cancelling
 * the dialog go to listeners that do nothing.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.preference.Preference;

final class RestoreClickListener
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
        AlertDialog.Builder b = new AlertDialog.Builder(
                prefs);
        b.setTitle(R.string.restore);
        b.setMessage(R.string.this_will_restore_your_settings);
        b.setPositiveButton(R.string.restore,
                new RestoreOkListener(this));

        b.setNegativeButton(R.string.cancel,
                new RestoreNegativeListener(this)).setOnCancelListener(
                new RestoreCancelListener(this)).show();

        // True marks the preference click as handled.
        return true;
    }

    RestoreClickListener(Prefs prefs) {
        this.prefs = prefs;
    }
}
