/*
 * Closes the current dialog and opens a list asking whether to reset the remote settings, all
 * settings or nothing; ResetChoiceListener acts on the chosen position.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

final class ResetDefaultsClickListener implements android.view.View.OnClickListener {
	final Dialog dialog;	
	final GPS gps;

	ResetDefaultsClickListener(Dialog dialog1, GPS gps1) {
		dialog = dialog1;
		gps = gps1;
	}

	public final void onClick(View view) {
		dialog.cancel();
		// The item order must match the index constants in ResetChoiceListener: 0 remote, 1 all, 2
		// cancel.
		CharSequence acharsequence[] = {
			"Remote settings", "All settings", gps.getString(R.string.cancel)
		};
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(gps);
		builder.setTitle("Reset to defaults");
		builder.setItems(acharsequence, new ResetChoiceListener(this));
		AlertDialog alertdialog = builder.create();
		alertdialog.show();
	}
}
