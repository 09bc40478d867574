package com.torreza.race.logger;

import com.torreza.DebugLog;

final class ConsumeFinishedListener
	implements com.android.vending.licensing.a.j {
	
	final InventoryCallback owner;

	ConsumeFinishedListener(InventoryCallback paramInventoryCallback)
	{
		this.owner = paramInventoryCallback;
	}

	public final void a(com.android.vending.licensing.a.p paramPurchase, com.android.vending.licensing.a.n paramResult)
	{
		DebugLog.showToast(this.owner.gps, this.owner.gps.logTag, "onConsumeFinished " + paramPurchase.b() + ": " + paramResult.toString());
	}
}
