package com.torreza.race.logger;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

final class ConsumeLogListener
	implements com.android.vending.licensing.a.j
{
	final GPS gps;

	ConsumeLogListener(GPS paramGPS)
	{
		this.gps = paramGPS;
	}

	public final void a(com.android.vending.licensing.a.p paramPurchase, com.android.vending.licensing.a.n paramResult)
	{
		if (paramResult.b())
			DebugLog.showToast(this.gps, this.gps.logTag, "Consumed: " + paramResult, ToastMode.debug);
		else
			DebugLog.showToast(this.gps, this.gps.logTag, "Not Consumed: " + paramResult, ToastMode.debug);
	}
}
