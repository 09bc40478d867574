/*
 * Sets the prefs_pressure reference from the altitude of a point of interest matched to the last
 * known location. When AppConfig.flagS holds, a GeoPosition built from that location goes to
 * AppConfig.gpsService.findPoi. The marker's altitude is converted by inverting the barometric
 * formula against AppConfig.lastSpeed, and the POI and the result are toasted and written into the
 * preference. Otherwise only a toast appears.
 */
package com.torreza.race.logger;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.position.PositionMarker;

final class AltitudeFromPoiClickListener
        implements Preference.OnPreferenceClickListener {
    final Prefs prefs;
    
    @Override
    public boolean onPreferenceClick(Preference p) {
        AppConfig.getLastLocation();
        if (AppConfig.flagS) {
            // Any exception here, such as a null location or marker or a missing preference, ends
            // in the one generic toast and leaves prefs_pressure unchanged.
            try {
                AdvLocation l = AppConfig.getLastLocation();
                // Only latitude and longitude come from the location; the third argument is 0.
                GeoPosition loc = new GeoPosition(
                        l.getLatitude(),
                        l.getLongitude(),
                        0
                );

                PositionMarker poi = AppConfig.gpsService.findPoi(loc);
                // The formula inverts p = p0·(1 − h/44330)^5.255. For example, h = 500 gives a
                // divisor of about 0.942, so p0 is about 6.1% above AppConfig.lastSpeed, and h = 0
                // returns lastSpeed itself.
                double altitude = poi.altitude;
                // altitude to pressure
                double p0 = AppConfig.lastSpeed
                        / Math.pow(1.0 - altitude / 44330.0, 5.255);

                Toast.makeText(
                        prefs.getBaseContext(),
                        prefs
                                .getString(R.string.setting_based_on_)
                                + poi.name
                                + ": "
                                + altitude,
                        Toast.LENGTH_LONG
                )
                        .show();
                Toast.makeText(
                        prefs.getBaseContext(),
                        prefs.getString(R.string.setting_to_)
                                + p0,
                        Toast.LENGTH_LONG
                )
                        .show();
                EditTextPreference editTextPreferencePressure = (EditTextPreference) prefs
                        .findPreference("prefs_pressure");
                // Stored as text through String.valueOf, the same format that AltitudeOkListener
                // writes.
                editTextPreferencePressure.setText(String.valueOf(p0));

            } catch (Exception e) {
                Toast.makeText(
                        prefs.getBaseContext(),
                        "Error occured. No POI?",
                        Toast.LENGTH_LONG
                )
                        .show();
            }

        } else {
            Toast.makeText(
                    prefs.getBaseContext(),
                    R.string.pressure_not_acquired,
                    Toast.LENGTH_LONG
            )
                    .show();

        }
        return true;
    }

    AltitudeFromPoiClickListener(Prefs prefs) {
        this.prefs = prefs;
    }
}
