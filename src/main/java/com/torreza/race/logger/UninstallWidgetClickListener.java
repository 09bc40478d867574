/*
 * Opens the system uninstall screen for the package in the URI, then finishes Prefs immediately.
 * The click is reported as handled.
 */
package com.torreza.race.logger;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

final class UninstallWidgetClickListener implements Preference.OnPreferenceClickListener {
	final Prefs prefs;

	 UninstallWidgetClickListener(Prefs prefs) {
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference arg0) {
		Uri packageUri = Uri.parse("package:com.torreza.ultra.gps.ugl_widget");
		Intent uninstallIntent =
		          new Intent(Intent.ACTION_DELETE, packageUri);
		          prefs.startActivity(uninstallIntent);
		          prefs.finish();
		return true;
	}

}
