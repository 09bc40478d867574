/*
 * Reports the result of a consume request as a debug-mode toast, prefixed "Consumed" or "Not
 * Consumed" according to IabResult.isSuccess().
 */
package com.torreza.race.logger;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

final class ConsumeLogListener
	implements com.android.vending.licensing.util.IabHelper.OnConsumeFinishedListener
{
	final GPS gps;

	ConsumeLogListener(GPS paramGPS)
	{
		this.gps = paramGPS;
	}

	public final void onConsumeFinished(com.android.vending.licensing.util.Purchase paramPurchase, com.android.vending.licensing.util.IabResult paramResult)
	{
		if (paramResult.isSuccess())
			DebugLog.showToast(this.gps, this.gps.logTag, "Consumed: " + paramResult, ToastMode.debug);
		else
			DebugLog.showToast(this.gps, this.gps.logTag, "Not Consumed: " + paramResult, ToastMode.debug);
	}
}
