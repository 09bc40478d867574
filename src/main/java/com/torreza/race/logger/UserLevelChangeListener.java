package com.torreza.race.logger;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;

import com.torreza.DebugLog;

final class UserLevelChangeListener implements Preference.OnPreferenceChangeListener {

	final Prefs activity;
	final SharedPreferences prefs;

	UserLevelChangeListener(Prefs activity, SharedPreferences prefs) {
		this.activity = activity;
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The new value must be a numeric String, or parseInt throws. Choosing pro (3) without
		// AppConfig.flagB asks to activate the Professional profile and returns false, so the
		// change is not stored.
		if (Integer.parseInt((String) newValue) == UserLevel.pro.getLevel() && !AppConfig.flagB) {
			activity.showProDialog(prefs.edit(), prefs);
			return false;
		}
		String msg = "Changing User Level...";
		DebugLog.showToast(activity, activity.tag, msg);
		Intent result = new Intent(activity, Prefs.class);
		activity.setResult(20004, result);
		activity.finish();
		// Returning true lets the preference store the new value.
		return true;
	}
}
