/*
 * Receives the result of the consume started by InventoryCallback and shows it as a toast, with
 * the product id and billing result, through the owner's GPS activity and log tag.
 */
package com.torreza.race.logger;

import com.torreza.DebugLog;

final class ConsumeFinishedListener
	implements com.android.vending.licensing.util.IabHelper.OnConsumeFinishedListener {
	
	final InventoryCallback owner;

	ConsumeFinishedListener(InventoryCallback paramInventoryCallback)
	{
		this.owner = paramInventoryCallback;
	}

	public final void onConsumeFinished(com.android.vending.licensing.util.Purchase paramPurchase, com.android.vending.licensing.util.IabResult paramResult)
	{
		DebugLog.showToast(this.owner.gps, this.owner.gps.logTag, "onConsumeFinished " + paramPurchase.getSku() + ": " + paramResult.toString());
	}
}
