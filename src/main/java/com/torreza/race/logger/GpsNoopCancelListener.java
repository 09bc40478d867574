/*
 * Cancel handler that does nothing, so cancelling the dialog changes no state.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class GpsNoopCancelListener implements DialogInterface.OnCancelListener {

	final GPS gps;
	
	GpsNoopCancelListener(GPS gps){
		this.gps = gps;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		//nothing to do
	}
}
