/*
 * Offers account names from AppConfig in a list dialog. EmailPickerItemListener then puts the
 * picked name into the autosend address preference.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.preference.Preference;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

final class EmailPickerClickListener implements Preference.OnPreferenceClickListener {
	final Prefs prefs;

	 EmailPickerClickListener(Prefs prefs) {
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference arg0) {
		 List<String> names=new ArrayList<String>();
		  try
         {
			  names = AppConfig.getGoogleAccountNames(prefs);
		     CharSequence[] sequences = names.toArray(new CharSequence[names.size()]);

		     AlertDialog.Builder builder = new AlertDialog.Builder(prefs);
		     builder.setTitle("Select EMail");
		     builder.setItems(sequences, new EmailPickerItemListener(this, sequences)).show();
         }
         catch (Exception e)
         {
		     // A failure to read the names is reported with a long toast instead of being silently
		     // dropped.
		     Toast.makeText(prefs, "Could not read account names", Toast.LENGTH_LONG).show();
         }
		// Returns true even when the lookup failed.
		return true;
	}

}
