/*
 * Lets the user type a known current altitude so that a reference value can be derived from it. A
 * click opens a dialog with a numeric EditText, whose OK button is handled by AltitudeOkListener
 * and Cancel by AltitudeCancelListener. When AppConfig.flagS is false, the click only shows the
 * pressure_not_acquired toast.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.preference.Preference;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

final class AltitudeClickListener
        implements
        Preference.OnPreferenceClickListener {
    /**
     * Owning preferences activity; it serves as the dialog context and is reached by both button
     * listeners through their owner field.
     */
    final Prefs prefs;
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * android.preference.Preference.OnPreferenceClickListener#onPreferenceClick
     * (android.preference.Preference)
     */
    public boolean onPreferenceClick(Preference p) {
        AppConfig.getLastLocation();
        if (AppConfig.flagS) {
            final EditText t = new EditText(prefs);
            // Signed decimal input admits values like -12.5, which Float.valueOf in
            // AltitudeOkListener can parse.
            t.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);

            new AlertDialog.Builder(prefs)
                            .setTitle(R.string.enter_altitude)
                            .setMessage(
                                    R.string.enter_current_reference_altitude_meter_)
                            .setView(t)
                            .setPositiveButton(R.string.ok,
                                    new AltitudeOkListener(this, t))
                            .setNegativeButton(R.string.cancel,
                                    new AltitudeCancelListener(this))
                            .show();
        } else {
            Toast
                    .makeText(prefs.getBaseContext(),
                            R.string.pressure_not_acquired, Toast.LENGTH_LONG)
                    .show();

        }
        // True reports the click as handled on both paths.
        return true;
    }

    AltitudeClickListener(Prefs prefs) {
        this.prefs = prefs;
    }
}
