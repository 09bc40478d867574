package com.torreza.race.logger;

import android.content.SharedPreferences;
import android.util.Log;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

import java.util.Date;

final class PurchaseFinishedListener
	implements com.android.vending.licensing.a.l
{
	final GPS gps;

	PurchaseFinishedListener(GPS paramGPS)
	{
		this.gps = paramGPS;
	}

	public final void a(com.android.vending.licensing.a.n paramResult)
	{
		DebugLog.logDebug(this.gps.inAppTag, "Purchase finished: " + paramResult + ", purchase: " + null);
		if (paramResult.c())
		{
			DebugLog.logDebug(this.gps.inAppTag, "Error purchasing: " + paramResult);
			DebugLog.showToast(this.gps, this.gps.logTag, "Purchase error: " + paramResult + ", purchase: " + null, ToastMode.debug);
			if (paramResult.a() == 7)
			{
				DonationThanksDialog localDonationThanksDialog = new DonationThanksDialog(this, "donation/purchase");
				gps.uiHandler.post(localDonationThanksDialog);
				com.android.vending.licensing.a_2 obfuscator = new com.android.vending.licensing.a_2(GPS.licenseSalt, this.gps.getPackageName(), AppConfig.deviceId);
				SharedPreferences localSharedPreferences = this.gps.getBaseContext().getSharedPreferences("flashlight", 0);
				com.android.vending.licensing.s securePrefs = new com.android.vending.licensing.s(localSharedPreferences, obfuscator);
				securePrefs.a("status", "PURCHASED");
				securePrefs.a("lastRestore", new Date().getTime() + "");
				securePrefs.a();
				AppConfig.licenseProduct = com.android.vending.licensing.r.LICENSED_InApp.toString();
				AppConfig.licenseStatus = "ALLOW";
				if ((AppHelper.diag != null) && (AppHelper.diag.isShowing()))
					AppHelper.dismiss();
				if (DebugLog.isDebugEnabled())
				{
					DebugLog.showToast(this.gps, this.gps.logTag, "Query inventory to consume: " + this.gps.pendingPayload, ToastMode.debug);
					this.gps.queryInventory("Query inventory to consume: " + this.gps.pendingPayload);
				}
			}
			else
			{
				DebugLog.showToast(this.gps, this.gps.logTag, "Your purchase could not be processed... ", ToastMode.always);
			}
		}
		else
		{
			PurchaseThanksDialog localPurchaseThanksDialog = new PurchaseThanksDialog(this, "donation/purchase");
			gps.uiHandler.post(localPurchaseThanksDialog);
			Log.d(this.gps.logTag, "Purchase successful.");
			DebugLog.showToast(this.gps, this.gps.logTag, "Purchase finished: " + paramResult + ", purchase: " + null, ToastMode.debug);
			com.android.vending.licensing.a_2 obfuscator = new com.android.vending.licensing.a_2(GPS.licenseSalt, this.gps.getPackageName(), AppConfig.deviceId);
			SharedPreferences localSharedPreferences = this.gps.getBaseContext().getSharedPreferences("flashlight", 0);
			com.android.vending.licensing.s securePrefs = new com.android.vending.licensing.s(localSharedPreferences, obfuscator);
			securePrefs.a("status", "PURCHASED");
			securePrefs.a("orderid", ((com.android.vending.licensing.a.p) null).a());
			securePrefs.a("lastRestore", new Date().getTime() + "");
			securePrefs.a();
			AppConfig.licenseProduct = com.android.vending.licensing.r.LICENSED_InApp.toString();
			AppConfig.licenseStatus = "ALLOW";
			if ((AppHelper.diag != null) && (AppHelper.diag.isShowing()))
				AppHelper.dismiss();
		}
	}
}
