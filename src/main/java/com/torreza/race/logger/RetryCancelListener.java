/*
 * Cancelling the dialog, for example with back, calls gps.confirmExit, the same action
 * RetryClickListener takes.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class RetryCancelListener
	implements DialogInterface.OnCancelListener
{
	final GPS gps;

	RetryCancelListener(GPS paramGPS)
	{
		this.gps = paramGPS;
	}

	public final void onCancel(DialogInterface paramDialogInterface)
	{
		this.gps.confirmExit();
	}
}
