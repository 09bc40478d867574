/*
 * Accepts files whose lower-cased name contains "_preferences_profile_", so
 * "app_Preferences_Profile_Race.xml" passes; the directory and the stored prefs are never read.
 */
package com.torreza.race.logger;

import java.io.File;
import java.io.FilenameFilter;

final class ProfileFileFilter
        implements
        FilenameFilter {
    @Override
    public boolean accept(
            File dir,
            String filename) {
        return filename.toLowerCase().contains(
                "_preferences_profile_"
        );
    }

    ProfileFileFilter(Prefs prefs) {
        this.prefs = prefs;
    }

    final Prefs prefs;
}
