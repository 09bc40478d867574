/*
 * Dialog button handler that calls gps.confirmExit whatever button index it receives;
 * RetryCancelListener does the same on cancel.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class RetryClickListener
	implements DialogInterface.OnClickListener
{
	final GPS gps;

	RetryClickListener(GPS paramGPS)
	{
		this.gps = paramGPS;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		this.gps.confirmExit();
	}
}
