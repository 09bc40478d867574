/*
 * Starts its intent for a result with request code 10004 when the preference is tapped and reports
 * the click handled, just like ActivityLaunchPreferenceListener.
 */
package com.torreza.race.logger;

import android.content.Intent;
import android.preference.Preference;

final class IntentLaunchPreferenceListener implements Preference.OnPreferenceClickListener {

	final Prefs activity;
	final Intent i;

	IntentLaunchPreferenceListener(Prefs activity, Intent i) {
		this.activity = activity;
		this.i = i;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.startActivityForResult(i, 10004);
		return true;
	}
}
