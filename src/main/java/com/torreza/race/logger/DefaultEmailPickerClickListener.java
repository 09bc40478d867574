/*
 * Lists account names from AppConfig in a dialog. DefaultEmailPickerItemListener writes the chosen
 * name into the autosend address preference.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.preference.Preference;

import java.util.ArrayList;
import java.util.List;

final class DefaultEmailPickerClickListener implements Preference.OnPreferenceClickListener {
	final Prefs prefs;

	 DefaultEmailPickerClickListener(Prefs prefs) {
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference arg0) {
		 List<String> names=new ArrayList<String>();

		  // Any exception here is caught without feedback, so no dialog appears, yet the click
		  // still counts as handled.
		  try
         {
			  names = AppConfig.getGoogleAccountNames(prefs);
		     CharSequence[] sequences = names.toArray(new CharSequence[names.size()]);

		     AlertDialog.Builder builder = new AlertDialog.Builder(prefs);
		     builder.setTitle("Select EMail");
		     builder.setItems(sequences, new DefaultEmailPickerItemListener(this, sequences)).show();
         }
         catch (Exception e)
         {
         }
		return true;
	}

}
