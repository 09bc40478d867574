/*
 * Preference click handler that delegates to the owning Prefs activity and returns true, marking
 * the click as handled.
 */
package com.torreza.race.logger;

import android.preference.Preference;

final class ReloadPrefsClickListener
        implements
        Preference.OnPreferenceClickListener {
    
    @Override
    public boolean onPreferenceClick(Preference p) {
        // Opens the restore-defaults dialog.
        prefs.showRestoreDefaultsDialog();
        return true;
    }

    ReloadPrefsClickListener(Prefs prefs) {
        this.prefs = prefs;
    }

    final Prefs prefs;
}
