/*
 * Hands the prefs activity and a PositionMarker named "FLStart", built with both coordinate
 * arguments 0, to AppConfig.showPoiDialogForLocation. StopFlightClickListener differs only in
 * using the name "FLStop".
 */
package com.torreza.race.logger;

import android.preference.Preference;

import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.position.PositionMarker;

final class StartFlightClickListener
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

        AppConfig.showPoiDialogForLocation(prefs,
                new PositionMarker(
                        new GeoPosition("FLStart", 0, 0)));

        // True marks the preference click as handled.
        return true;
    }

    StartFlightClickListener(Prefs prefs) {
        this.prefs = prefs;
    }
}
