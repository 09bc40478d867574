/*
 * Closes the AppHelper dialog, clears the cleanup flag and then calls savePreferences with the
 * flag already cleared.
 */
package com.torreza.race.logger;

import android.view.View;

final class GpsCleanupClickListener implements View.OnClickListener {

	final GPS gps;
	
	GpsCleanupClickListener(GPS gps){
		this.gps = gps;
	}
	
	@Override
	public final void onClick(View v) {
		AppHelper.dismiss();
		Prefs.prefs_cleanup = false;
		Prefs.savePreferences();
	}
}
