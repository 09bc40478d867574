/*
 * Asks the user to confirm a settings backup. The backup button runs BackupConfirmListener, while
 * the cancel button and dialog cancellation go to listeners with empty bodies.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.preference.Preference;

final class BackupClickListener implements Preference.OnPreferenceClickListener {
	final Prefs parent;

	 BackupClickListener(Prefs prefs) {
		this.parent = prefs;
	}

	public boolean onPreferenceClick(Preference arg0) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(R.string.backup);
        builder.setMessage(R.string.this_will_backup_your_settings);
        builder.setPositiveButton(R.string.backup, new BackupConfirmListener(this));
        builder.setNegativeButton(R.string.cancel, new BackupNegativeListener(this));
        builder.setOnCancelListener(new BackupCancelListener(this));
        builder.show();
		// Returning true marks the click as handled.
		return true;
	}

}
