/*
 * Starts the stored intent from the Prefs activity with request code 10004 when the preference is
 * tapped, and returns true to mark the click handled.
 */
package com.torreza.race.logger;

import android.content.Intent;
import android.preference.Preference;

final class ActivityLaunchPreferenceListener implements Preference.OnPreferenceClickListener {

	final Prefs activity;
	final Intent i;

	ActivityLaunchPreferenceListener(Prefs activity, Intent i) {
		this.activity = activity;
		this.i = i;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.startActivityForResult(i, 10004);
		return true;
	}
}
