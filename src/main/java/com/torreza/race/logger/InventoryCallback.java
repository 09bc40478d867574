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
	implements com.android.vending.licensing.a.m {
	
	final GPS gps;

	InventoryCallback(GPS paramGPS)
	{
		this.gps = paramGPS;
	}

	public final void a(com.android.vending.licensing.a.n paramResult, com.android.vending.licensing.a.o paramInventory)
	{
		DebugLog.showToast(this.gps, this.gps.inAppTag, "Query inventory finished: " + paramResult, ToastMode.debug);
		DebugLog.logDebug("TIME", "Until onQueryInventoryFinished " + (System.nanoTime() - gps.lastTimestamp) / 1000000000.0D);
		if (paramResult.c())
		{
			this.gps.inventory = null;
			DebugLog.logDebug(this.gps.inAppTag, "Failed to query inventory: " + paramResult);
			AppConfig.inventoryReady = true;
		}
		else
		{
			DebugLog.logDebug(this.gps.inAppTag, "Query inventory was successful.");
			this.gps.inventory = paramInventory;
			com.android.vending.licensing.a_2 obfuscator =
					new com.android.vending.licensing.a_2(GPS.licenseSalt, gps.getPackageName(), AppConfig.deviceId);
			SharedPreferences localSharedPreferences = this.gps.getBaseContext().getSharedPreferences("flashlight", 0);
			com.android.vending.licensing.s securePrefs = new com.android.vending.licensing.s(localSharedPreferences, obfuscator);
			securePrefs.a("old_status", securePrefs.b("status", "NO ORDER"));
			securePrefs.a("status", "NO ORDER");
			List localList = new ArrayList();
			Iterator localIterator = this.gps.inventory.a().iterator();
			boolean bool = false;
			String orderIds = "";
			// collect all product ids, then evaluate the owned ones
			while (true)
				if (localIterator.hasNext())
					localList.add(((com.android.vending.licensing.a.p)localIterator.next()).b());
				else
				{
					CharSequence[] allSkus = (CharSequence[])localList.toArray(new CharSequence[localList.size()]);
					if (this.gps.inventory.d("info"))
					{
						com.android.vending.licensing.a.r infoSku = gps.inventory.a("info");
						if (infoSku.a().equalsIgnoreCase("info"))
							this.gps.infoDetails = infoSku.c();
					}
					if (this.gps.inventory.d("info_regular"))
					{
						com.android.vending.licensing.a.r infoRegularSku = gps.inventory.a("info_regular");
						if (infoRegularSku.a().equalsIgnoreCase("info_regular"))
							this.gps.infoRegularDetails = infoRegularSku.c();
					}
					if ((AppConfig.isLicenseType(ProductType.flashlight)) || (this.gps.inventory.c("monthly_pro_a"))
							|| (this.gps.inventory.c("monthly_pro_b")) || (this.gps.inventory.c("pro_version")) || (this.gps.inventory.c("pro_version_rebate")))
					{
						bool = true;
						AppConfig.proEnabled = bool;
						this.gps.mapVisible = false;
						if (DebugLog.isDebugEnabled())
							if ((this.gps.inventory.c("monthly_pro_a")) || (this.gps.inventory.c("monthly_pro_b")))
								DebugLog.showToast(this.gps, this.gps.inAppTag, "Thank you, for being a PRO subscriber!");
							else
								DebugLog.showToast(this.gps, this.gps.inAppTag, "Thank you, for having purchased PRO!");
						if (DebugLog.isDebugEnabled())
						{
							DebugLog.showToast(this.gps, this.gps.inAppTag, "Cosumeing: pro_version_rebate");
							this.gps.pendingPayload = "pro_version_rebate";
						}
					}
					for (int i = 0; i < allSkus.length; i++)
					{
						if (this.gps.inventory.d(allSkus[i].toString()))
						{
							com.android.vending.licensing.a.r skuDetails = gps.inventory.a(allSkus[i].toString());
							if (this.gps.inventory.c(skuDetails.a()))
							{
								com.android.vending.licensing.a.p purchase = gps.inventory.b(allSkus[i].toString());
								securePrefs.a("status", "PURCHASED");
								securePrefs.a("lastRestore", new Date().getTime() + "");
								orderIds = orderIds + skuDetails.a() + " [" + purchase.a() + "], ";
								if ((skuDetails.a().startsWith("monthly_")) || (skuDetails.a().startsWith("yearly_")))
								{
									bool = true;
									AppConfig.proEnabled = bool;
									this.gps.mapVisible = false;
									if (DebugLog.isDebugEnabled())
										DebugLog.showToast(this.gps, this.gps.inAppTag, "Thank you, for being a subscriber, PRO has been enabled!");
								}
								if ((DebugLog.isDebugEnabled()) && (this.gps.pendingPayload.equalsIgnoreCase(skuDetails.a())))
								{
									DebugLog.showToast(this.gps, this.gps.logTag, "consumeAsync " + this.gps.pendingPayload);
									this.gps.pendingPayload = "";
									this.gps.billingService.a(purchase, new ConsumeFinishedListener(this));
								}
							}
							else if (DebugLog.isDebugEnabled())
								orderIds = orderIds + skuDetails.a() + ", ";
						}
					}
					break;
				}
			securePrefs.a("orderid", AppConfig.trimAffix(orderIds, ", "));
			securePrefs.a();
			DebugLog.logDebug(this.gps.logTag, "Initial inventory query finished; enabling main UI.");
			AppConfig.inventoryReady = true;
		}
	}
}
