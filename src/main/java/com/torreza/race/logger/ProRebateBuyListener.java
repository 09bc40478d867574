/*
 * Buy button of the pro-version rebate offer; it starts a one-time purchase through the shared
 * GPS.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class ProRebateBuyListener implements DialogInterface.OnClickListener {

	final VoucherDialogClickListener parent;
	
	ProRebateBuyListener(VoucherDialogClickListener parent){
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Set first, so the rebate SKU is recorded before the purchase flow begins.
		parent.gps.pendingPayload = "pro_version_rebate";
		parent.gps.billingService.purchase(parent.gps, "pro_version_rebate",
				parent.gps.billingListener);
	}

}
