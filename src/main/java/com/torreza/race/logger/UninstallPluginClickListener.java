/*
 * Opens the system uninstall screen for the package in the URI and finishes Prefs at once, without
 * waiting for the uninstall to complete.
 */
package com.torreza.race.logger;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

final class UninstallPluginClickListener implements Preference.OnPreferenceClickListener {
	final Prefs prefs;

	 UninstallPluginClickListener(Prefs prefs) {
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference arg0) {
		Uri packageUri = Uri.parse("package:com.torreza.ultra.gps.l_plugin");
		Intent uninstallIntent =
		          new Intent(Intent.ACTION_DELETE, packageUri);
		          prefs.startActivity(uninstallIntent);
		          prefs.finish();
		return true;
	}

}
