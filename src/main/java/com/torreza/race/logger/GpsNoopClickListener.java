/*
 * Dialog button handler with an empty body; pressing the button triggers no action beyond the
 * dialog's own closing.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class GpsNoopClickListener implements DialogInterface.OnClickListener {

	final GPS gps;
	
	GpsNoopClickListener(GPS gps){
		this.gps = gps;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		//nothing to do
	}
}
