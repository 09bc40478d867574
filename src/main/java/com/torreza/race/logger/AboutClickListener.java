package com.torreza.race.logger;

import android.view.View;

final class AboutClickListener implements View.OnClickListener {
	final OkayDialogRunnable owner;

	AboutClickListener(OkayDialogRunnable owner0) {
		owner = owner0;
	}

	public final void onClick(View v) {
		// Also turns prefs_showabout off and saves it immediately.
		AppHelper.closeAbout();
		Prefs.prefs_showabout = false;
		Prefs.savePreferences();
	}
}
