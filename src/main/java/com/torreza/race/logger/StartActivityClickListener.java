/*
 * Starts the intent given at construction for a result with request code 10004, so the answer
 * comes back to Prefs.
 */
package com.torreza.race.logger;

import android.content.Intent;
import android.preference.Preference;

final class StartActivityClickListener implements Preference.OnPreferenceClickListener {
	final Prefs prefs;
	final Intent intent;

	 StartActivityClickListener(Prefs prefs, Intent intent) {
		this.prefs = prefs;
		this.intent = intent;
	}

	@Override
	public boolean onPreferenceClick(Preference arg0) {
		prefs.startActivityForResult(intent,10004);
		return true;
	}

}
