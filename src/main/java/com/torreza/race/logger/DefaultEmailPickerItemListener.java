/*
 * Shows the chosen account name in a toast and sets it as the text of prefs_autosend_to, found
 * inside the prefs_yrl preference screen.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

final class DefaultEmailPickerItemListener implements DialogInterface.OnClickListener {
	final CharSequence[] sequences;
	final DefaultEmailPickerClickListener parent;

    DefaultEmailPickerItemListener(DefaultEmailPickerClickListener parent, CharSequence[] sequences) {
		this.parent = parent;
		this.sequences = sequences;
	}

	public void onClick(DialogInterface dialog, int item) {
         Toast.makeText(parent.prefs.getApplicationContext(), sequences[item], Toast.LENGTH_SHORT).show();
         // The casts require prefs_yrl to be a PreferenceScreen and prefs_autosend_to an
         // EditTextPreference, or a ClassCastException is thrown.
         PreferenceScreen ps = (PreferenceScreen) parent.prefs.findPreference("prefs_yrl");
         EditTextPreference pref = (EditTextPreference) ps.findPreference("prefs_autosend_to");
         pref.setText(sequences[item].toString());
     }

}
