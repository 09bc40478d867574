/*
 * Another dialog button handler with an empty body; it keeps a GPS reference only.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class GpsNoopDialogListener implements DialogInterface.OnClickListener {

	final GPS gps;
	
	GpsNoopDialogListener(GPS gps){
		this.gps = gps;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		//nothing
	}
}
