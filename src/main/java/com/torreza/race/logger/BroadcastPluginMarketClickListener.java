package com.torreza.race.logger;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the store page of the broadcast plugin, which is not installed.
 */
final class BroadcastPluginMarketClickListener implements Preference.OnPreferenceClickListener {
	final Prefs prefs;

	BroadcastPluginMarketClickListener(Prefs prefs) {
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		prefs.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torreza.ultra.gps.broadcast")));
		return true;
	}
}
