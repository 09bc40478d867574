/*
 * Starts buying gps.sku through the shared billing service.
 */
package com.torreza.race.logger;

final class GpsSubscriptionPurchaseTask implements Runnable {

	final GPS gps;
	
	GpsSubscriptionPurchaseTask(GPS gps){
		this.gps = gps;
	}
	
	@Override
	public final void run() {
		
		// A monthly_ or yearly_ prefix, or subscription anywhere, selects the "subs" call:
		// "monthly_gold" is bought as a subscription, "full_version" as a one-time purchase.
		if (!gps.sku.startsWith("monthly_") && !gps.sku.startsWith("yearly_") && !gps.sku.contains("subscription")) {
			gps.billingService.purchase(gps, gps.sku, gps.billingListener);
		}
		else {
			gps.billingService.purchase(gps, gps.sku, "subs", gps.billingListener);
		}
	}
}
