package com.torreza.race.logger;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the store page of the Locale plugin, which is not installed.
 */
final class LocalePluginMarketClickListener implements Preference.OnPreferenceClickListener {
	final Prefs prefs;

	LocalePluginMarketClickListener(Prefs prefs) {
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		prefs.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torreza.ultra.gps.l_plugin")));
		return true;
	}
}
