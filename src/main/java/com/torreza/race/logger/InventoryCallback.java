/*
 * Processes the result of the in-app inventory query for the GPS activity. On failure it clears
 * gps.inventory. On success it stores the inventory, copies titles for the "info" and
 * "info_regular" products, turns pro on when the license type or owned products allow it, and
 * records purchase status and order ids in the wrapped "flashlight" preferences. Both paths end by
 * setting AppConfig.inventoryReady to true. When debug logging is on, it can also consume the
 * product named in gps.pendingPayload through ConsumeFinishedListener.
 */
package com.torreza.race.logger;

import android.content.SharedPreferences;

import com.torreza.DebugLog;
import com.torreza.ToastMode;
import com.torreza.race.license.ProductType;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

final class InventoryCallback
	implements com.android.vending.licensing.util.IabHelper.QueryInventoryFinishedListener {
	
	final GPS gps;

	InventoryCallback(GPS paramGPS)
	{
		this.gps = paramGPS;
	}

	public final void onQueryInventoryFinished(com.android.vending.licensing.util.IabResult paramResult, com.android.vending.licensing.util.Inventory paramInventory)
	{
		DebugLog.showToast(this.gps, this.gps.inAppTag, "Query inventory finished: " + paramResult, ToastMode.debug);
		// The elapsed time since gps.lastTimestamp is logged in seconds: a nanoTime difference of
		// 2500000000 divided by 1e9 gives 2.5.
		DebugLog.logDebug("TIME", "Until onQueryInventoryFinished " + (System.nanoTime() - gps.lastTimestamp) / 1000000000.0D);
		if (paramResult.isFailure())
		{
			// A failed query leaves null rather than an older inventory; inventoryReady is set on
			// this path too, so the flag does not depend on success.
			this.gps.inventory = null;
			DebugLog.logDebug(this.gps.inAppTag, "Failed to query inventory: " + paramResult);
			AppConfig.inventoryReady = true;
		}
		else
		{
			DebugLog.logDebug(this.gps.inAppTag, "Query inventory was successful.");
			this.gps.inventory = paramInventory;
			// Built from GPS.licenseSalt, the package name and AppConfig.deviceId, the same inputs
			// PurchaseFinishedListener uses, so both classes read and write one store the same
			// way.
			com.android.vending.licensing.AESObfuscator obfuscator =
					new com.android.vending.licensing.AESObfuscator(GPS.licenseSalt, gps.getPackageName(), AppConfig.deviceId);
			SharedPreferences localSharedPreferences = this.gps.getBaseContext().getSharedPreferences("flashlight", 0);
			com.android.vending.licensing.PreferenceObfuscator securePrefs = new com.android.vending.licensing.PreferenceObfuscator(localSharedPreferences, obfuscator);
			// The stored status is saved as old_status, then reset to NO ORDER; it becomes
			// PURCHASED below only if an owned product with details is found.
			securePrefs.putString("old_status", securePrefs.getString("status", "NO ORDER"));
			securePrefs.putString("status", "NO ORDER");
			List localList = new ArrayList();
			Iterator localIterator = this.gps.inventory.getAllPurchases().iterator();
			boolean bool = false;
			String orderIds = "";
			// collect all product ids, then evaluate the owned ones
			while (true)
				if (localIterator.hasNext())
					localList.add(((com.android.vending.licensing.util.Purchase)localIterator.next()).getSku());
				else
				{
					// allSkus holds one product id per owned purchase, in the order the inventory
					// returned them.
					CharSequence[] allSkus = (CharSequence[])localList.toArray(new CharSequence[localList.size()]);
					// Each info title is copied only when the returned details carry the same id,
					// ignoring case.
					if (this.gps.inventory.hasDetails("info"))
					{
						com.android.vending.licensing.util.SkuDetails infoSku = gps.inventory.getSkuDetails("info");
						if (infoSku.getSku().equalsIgnoreCase("info"))
							this.gps.infoDetails = infoSku.getTitle();
					}
					if (this.gps.inventory.hasDetails("info_regular"))
					{
						com.android.vending.licensing.util.SkuDetails infoRegularSku = gps.inventory.getSkuDetails("info_regular");
						if (infoRegularSku.getSku().equalsIgnoreCase("info_regular"))
							this.gps.infoRegularDetails = infoRegularSku.getTitle();
					}
					// Pro is enabled when the license type is flashlight or any of the four listed
					// pro products is owned; enabling pro also sets gps.mapVisible to false.
					if ((AppConfig.isLicenseType(ProductType.flashlight)) || (this.gps.inventory.hasPurchase("monthly_pro_a"))
							|| (this.gps.inventory.hasPurchase("monthly_pro_b")) || (this.gps.inventory.hasPurchase("pro_version")) || (this.gps.inventory.hasPurchase("pro_version_rebate")))
					{
						bool = true;
						AppConfig.proEnabled = bool;
						this.gps.mapVisible = false;
						// The thank-you toast tells the two monthly subscriptions apart from the
						// one-time pro purchases.
						if (DebugLog.isDebugEnabled())
							if ((this.gps.inventory.hasPurchase("monthly_pro_a")) || (this.gps.inventory.hasPurchase("monthly_pro_b")))
								DebugLog.showToast(this.gps, this.gps.inAppTag, "Thank you, for being a PRO subscriber!");
							else
								DebugLog.showToast(this.gps, this.gps.inAppTag, "Thank you, for having purchased PRO!");
						// With debug logging on, pro_version_rebate is queued in pendingPayload so
						// the loop below consumes it if it is owned.
						if (DebugLog.isDebugEnabled())
						{
							DebugLog.showToast(this.gps, this.gps.inAppTag, "Cosumeing: pro_version_rebate");
							this.gps.pendingPayload = "pro_version_rebate";
						}
					}
					// For each owned product with details: status becomes PURCHASED, lastRestore
					// gets the current time in milliseconds, and "sku [orderId], " is appended to
					// orderIds.
					for (int i = 0; i < allSkus.length; i++)
					{
						if (this.gps.inventory.hasDetails(allSkus[i].toString()))
						{
							com.android.vending.licensing.util.SkuDetails skuDetails = gps.inventory.getSkuDetails(allSkus[i].toString());
							if (this.gps.inventory.hasPurchase(skuDetails.getSku()))
							{
								com.android.vending.licensing.util.Purchase purchase = gps.inventory.getPurchase(allSkus[i].toString());
								securePrefs.putString("status", "PURCHASED");
								securePrefs.putString("lastRestore", new Date().getTime() + "");
								orderIds = orderIds + skuDetails.getSku() + " [" + purchase.getOrderId() + "], ";
								// Any product id starting with monthly_ or yearly_ also enables
								// pro, apart from the fixed list above; for example, yearly_x
								// would qualify.
								if ((skuDetails.getSku().startsWith("monthly_")) || (skuDetails.getSku().startsWith("yearly_")))
								{
									bool = true;
									AppConfig.proEnabled = bool;
									this.gps.mapVisible = false;
									if (DebugLog.isDebugEnabled())
										DebugLog.showToast(this.gps, this.gps.inAppTag, "Thank you, for being a subscriber, PRO has been enabled!");
								}
								// pendingPayload is cleared before consumeAsync starts, so a later
								// query does not consume the product again unless the payload is
								// set again.
								if ((DebugLog.isDebugEnabled()) && (this.gps.pendingPayload.equalsIgnoreCase(skuDetails.getSku())))
								{
									DebugLog.showToast(this.gps, this.gps.logTag, "consumeAsync " + this.gps.pendingPayload);
									this.gps.pendingPayload = "";
									this.gps.billingService.consumeAsync(purchase, new ConsumeFinishedListener(this));
								}
							}
							else if (DebugLog.isDebugEnabled())
								orderIds = orderIds + skuDetails.getSku() + ", ";
						}
					}
					break;
				}
			// orderIds has ", " after each entry and goes through AppConfig.trimAffix with that
			// separator; the puts above are written together by commit.
			securePrefs.putString("orderid", AppConfig.trimAffix(orderIds, ", "));
			securePrefs.commit();
			DebugLog.logDebug(this.gps.logTag, "Initial inventory query finished; enabling main UI.");
			AppConfig.inventoryReady = true;
		}
	}
}
