/*
 * Handles the end of an in-app purchase for the GPS activity. A success, or a failure with
 * response code 7, posts a thank-you dialog to gps.uiHandler. It then writes status PURCHASED and
 * a restore time into the same "flashlight" store InventoryCallback uses, sets AppConfig's license
 * product and status to the in-app licensed values, and dismisses AppHelper.diag if it is showing.
 * Any other failure only shows a toast.
 */
package com.torreza.race.logger;

import android.content.SharedPreferences;
import android.util.Log;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

import java.util.Date;

final class PurchaseFinishedListener
	implements com.android.vending.licensing.util.IabHelper.OnIabPurchaseFinishedListener
{
	final GPS gps;

	PurchaseFinishedListener(GPS paramGPS)
	{
		this.gps = paramGPS;
	}

	public final void onIabPurchaseFinished(com.android.vending.licensing.util.IabResult paramResult, com.android.vending.licensing.util.Purchase purchase)
	{
		DebugLog.logDebug(this.gps.inAppTag, "Purchase finished: " + paramResult + ", purchase: " + purchase);
		if (paramResult.isFailure())
		{
			DebugLog.logDebug(this.gps.inAppTag, "Error purchasing: " + paramResult);
			DebugLog.showToast(this.gps, this.gps.logTag, "Purchase error: " + paramResult + ", purchase: " + purchase, ToastMode.debug);
			// Response code 7 is handled like a completed purchase, using the donation thank-you
			// dialog.
			if (paramResult.getResponse() == 7)
			{
				DonationThanksDialog localDonationThanksDialog = new DonationThanksDialog(this, "donation/purchase");
				gps.uiHandler.post(localDonationThanksDialog);
				com.android.vending.licensing.AESObfuscator obfuscator = new com.android.vending.licensing.AESObfuscator(GPS.licenseSalt, this.gps.getPackageName(), AppConfig.deviceId);
				SharedPreferences localSharedPreferences = this.gps.getBaseContext().getSharedPreferences("flashlight", 0);
				com.android.vending.licensing.PreferenceObfuscator securePrefs = new com.android.vending.licensing.PreferenceObfuscator(localSharedPreferences, obfuscator);
				// Unlike the success branch, no orderid is written here, so it keeps the value the
				// last inventory query stored.
				securePrefs.putString("status", "PURCHASED");
				securePrefs.putString("lastRestore", new Date().getTime() + "");
				securePrefs.commit();
				AppConfig.licenseProduct = com.android.vending.licensing.Policy.LicenseResponse.LICENSED_InApp.toString();
				AppConfig.licenseStatus = "ALLOW";
				// Dismissal is skipped when no dialog exists or none is showing.
				if ((AppHelper.diag != null) && (AppHelper.diag.isShowing()))
					AppHelper.dismiss();
				// With debug logging on, a fresh inventory query lets InventoryCallback consume
				// the product named in pendingPayload.
				if (DebugLog.isDebugEnabled())
				{
					DebugLog.showToast(this.gps, this.gps.logTag, "Query inventory to consume: " + this.gps.pendingPayload, ToastMode.debug);
					this.gps.queryInventory("Query inventory to consume: " + this.gps.pendingPayload);
				}
			}
			else
			{
				// Other failures change no stored state; ToastMode.always shows this message
				// whatever the debug setting.
				DebugLog.showToast(this.gps, this.gps.logTag, "Your purchase could not be processed... ", ToastMode.always);
			}
		}
		else
		{
			// The success branch writes the same state as the code-7 branch, plus this purchase's
			// order id.
			PurchaseThanksDialog localPurchaseThanksDialog = new PurchaseThanksDialog(this, "donation/purchase");
			gps.uiHandler.post(localPurchaseThanksDialog);
			Log.d(this.gps.logTag, "Purchase successful.");
			DebugLog.showToast(this.gps, this.gps.logTag, "Purchase finished: " + paramResult + ", purchase: " + purchase, ToastMode.debug);
			com.android.vending.licensing.AESObfuscator obfuscator = new com.android.vending.licensing.AESObfuscator(GPS.licenseSalt, this.gps.getPackageName(), AppConfig.deviceId);
			SharedPreferences localSharedPreferences = this.gps.getBaseContext().getSharedPreferences("flashlight", 0);
			com.android.vending.licensing.PreferenceObfuscator securePrefs = new com.android.vending.licensing.PreferenceObfuscator(localSharedPreferences, obfuscator);
			securePrefs.putString("status", "PURCHASED");
			// orderid now holds only this purchase's id, replacing the list InventoryCallback
			// stored.
			securePrefs.putString("orderid", purchase.getOrderId());
			securePrefs.putString("lastRestore", new Date().getTime() + "");
			securePrefs.commit();
			AppConfig.licenseProduct = com.android.vending.licensing.Policy.LicenseResponse.LICENSED_InApp.toString();
			AppConfig.licenseStatus = "ALLOW";
			if ((AppHelper.diag != null) && (AppHelper.diag.isShowing()))
				AppHelper.dismiss();
		}
	}
}
