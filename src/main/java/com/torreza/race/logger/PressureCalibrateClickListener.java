/*
 * Fills the prefs_pressure preference with AppConfig's pressure in hPa for the last known location
 * and announces the value in a toast. Without a location it only shows a toast saying the position
 * is not acquired.
 */
package com.torreza.race.logger;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.torreza.race.logger.position.GeoPosition;

final class PressureCalibrateClickListener implements Preference.OnPreferenceClickListener {
	final Prefs prefs;

	 PressureCalibrateClickListener(Prefs prefs) {
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference arg0) {
	    if (AppConfig.getLastLocation() != null)
	    {
		    double press = AppConfig.getPressureHpa(new GeoPosition(AppConfig.getLastLocation()));
            Toast.makeText(prefs.getBaseContext(),  prefs.getString(R.string.setting_to_) + String.valueOf(press), Toast.LENGTH_LONG).show(); 
		    EditTextPreference pref = (EditTextPreference)prefs.findPreference("prefs_pressure");
		    // The raw double is written as text, e.g. 1013.25 becomes "1013.25", and setText
		    // persists it.
		    pref.setText(String.valueOf(press));
	    }
	    else
	    {
	    	   Toast.makeText(prefs.getBaseContext(), R.string.position_not_acquired, Toast.LENGTH_LONG).show(); 	
	    }
		return true;
	}

}
