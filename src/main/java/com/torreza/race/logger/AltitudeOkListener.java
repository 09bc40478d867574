/*
 * Handles OK in the altitude dialog. The typed altitude is parsed and turned into a reference
 * value by inverting p = p0·(1 − h/44330)^5.255 against AppConfig.lastSpeed. The result is toasted
 * and written as text into prefs_pressure of the owner's activity. Any failure on the way ends in
 * one error toast.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.widget.EditText;
import android.widget.Toast;

final class AltitudeOkListener
        implements
        DialogInterface.OnClickListener {
    public void onClick(
            DialogInterface _dialog,
            int whichButton) {
        // Empty or non-numeric text makes Float.valueOf throw and lands in the catch, and the
        // value is parsed at float precision. An altitude of 44330 makes the divisor 0 and p0
        // infinite, which is written without an exception.
        try {
            // value is in altitude

            double altitude = Float.valueOf(
                    t.getText().toString())
                    .floatValue();

            // altitude to pressure:

            double p0 = AppConfig.lastSpeed
                    / Math.pow(
                            1 - (altitude / 44330),
                            5.255);

            // set prefs value:

            Toast.makeText(
                    ((AltitudeClickListener) owner).prefs.getBaseContext(),
                    ((AltitudeClickListener) owner).prefs
                            .getString(R.string.setting_to_)
                            + p0,
                    Toast.LENGTH_LONG)
                    .show();

            final EditTextPreference editTextPreferencePressure = (EditTextPreference) ((AltitudeClickListener) owner).prefs
                    .findPreference("prefs_pressure");
            editTextPreferencePressure
                    .setText(String
                            .valueOf(p0));

        } catch (Exception e) {
            Toast
                    .makeText(
                            ((AltitudeClickListener) owner).prefs
                                    .getBaseContext(),
                            "Error occured. Was input valid?",
                            Toast.LENGTH_LONG)
                    .show();
        }
    }

    AltitudeOkListener(AltitudeClickListener altitudeClickListener, EditText t) {
        owner = altitudeClickListener;
        this.t = t;
    }

    final EditText t;
    final AltitudeClickListener owner;
}
