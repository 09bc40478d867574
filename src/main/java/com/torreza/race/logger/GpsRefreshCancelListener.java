/*
 * On cancelling the dialog, dismisses the AppHelper dialog and marks networkEnabled true on the
 * shared GPS.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class GpsRefreshCancelListener implements DialogInterface.OnCancelListener {

	final GPS gps;
	
	GpsRefreshCancelListener(GPS gps){
		this.gps = gps;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		AppHelper.dismiss();
		gps.networkEnabled = true;
		return;
	}
}
