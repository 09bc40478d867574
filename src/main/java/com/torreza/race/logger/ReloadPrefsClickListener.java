package com.torreza.race.logger;

import android.preference.Preference;

final class ReloadPrefsClickListener
        implements
        Preference.OnPreferenceClickListener {
    
    @Override
    public boolean onPreferenceClick(Preference p) {
        // The only effect is the isOsmSupported call; its result is not used.
        prefs.isOsmSupported();
        return true;
    }

    ReloadPrefsClickListener(Prefs prefs) {
        this.prefs = prefs;
    }

    final Prefs prefs;
}
