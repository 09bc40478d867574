/*
 * Shows a dialog asking for a backup name, prefilled with today's date in AppConfig's ISO date
 * format. OK passes the text field to CreateBackupNameConfirmListener, which writes the file, and
 * Cancel does nothing.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.preference.Preference;
import android.widget.EditText;

import java.util.Date;

final class CreateBackupClickListener implements Preference.OnPreferenceClickListener {

	final Prefs activity;

	CreateBackupClickListener(Prefs activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		final EditText name = new EditText(activity);
		name.setText(AppConfig.dateFormatIsoDate.format(new Date()));
		name.setSingleLine();
		name.requestFocus();
		// Puts the cursor after the prefilled date so that typing appends to it.
		name.setSelection(name.getText().length());
		new AlertDialog.Builder(activity)
				.setTitle("Backup")
				.setMessage("Enter backup name")
				.setView(name)
				.setPositiveButton(R.string.ok, new CreateBackupNameConfirmListener(this, name))
				.setNegativeButton(R.string.cancel, new CreateBackupCancelListener(this))
				.show();
		return true;
	}
}
