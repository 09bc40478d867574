/*
 * When a dialog is cancelled, dismisses the AppHelper dialog and then sets autoFollow back to true
 * on the shared GPS.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class GpsCancelFlagListener implements DialogInterface.OnCancelListener {

	final GPS gps;
	
	GpsCancelFlagListener(GPS gps){
		this.gps = gps;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		AppHelper.dismiss();
		gps.autoFollow = true;
    	return;
	}
}
