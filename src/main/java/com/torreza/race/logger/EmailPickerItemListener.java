/*
 * Toasts the chosen account name and stores it as the text of prefs_autosend_to, looked up
 * directly on the Prefs screen rather than inside a nested screen.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.widget.Toast;

final class EmailPickerItemListener implements DialogInterface.OnClickListener {
	final CharSequence[] sequences;
	final EmailPickerClickListener parent;

    EmailPickerItemListener(EmailPickerClickListener parent, CharSequence[] sequences) {
		this.parent = parent;
		this.sequences = sequences;
	}

	public void onClick(DialogInterface dialog, int item) {
         Toast.makeText(parent.prefs.getApplicationContext(), sequences[item], Toast.LENGTH_SHORT).show();
         EditTextPreference pref = (EditTextPreference) parent.prefs.findPreference("prefs_autosend_to");
         // EditTextPreference.setText also persists the value to shared preferences.
         pref.setText(sequences[item].toString());
     }

}
