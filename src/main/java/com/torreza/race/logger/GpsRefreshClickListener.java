/*
 * Closes the AppHelper dialog first, then hands control to gps.confirmExit.
 */
package com.torreza.race.logger;

import android.view.View;

final class GpsRefreshClickListener implements View.OnClickListener {

	final GPS gps;
	
	GpsRefreshClickListener(GPS gps){
		this.gps = gps;
	}
	
	@Override
	public final void onClick(View v) {
		AppHelper.dismiss();
		gps.confirmExit();
	}
}
