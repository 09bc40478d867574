/*
 * Buy button of the full-version rebate offer built by VoucherDialogClickListener; it starts a
 * one-time purchase through the shared GPS.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class FullRebateBuyListener implements DialogInterface.OnClickListener {

	final VoucherDialogClickListener parent;
	
	FullRebateBuyListener(VoucherDialogClickListener parent){
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Set first, so the rebate SKU is recorded before the purchase flow begins.
		parent.gps.pendingPayload = "full_version_rebate";
		parent.gps.billingService.purchase(parent.gps, "full_version_rebate",
				parent.gps.billingListener);
	}

}
