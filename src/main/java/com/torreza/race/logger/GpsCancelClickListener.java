/*
 * Dialog button handler whose click does nothing, leaving the dialog's own button handling to
 * close it.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class GpsCancelClickListener implements DialogInterface.OnClickListener {

	final GPS gps;
	
	GpsCancelClickListener(GPS gps){
		this.gps = gps;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		//nothing to do
	}
}
