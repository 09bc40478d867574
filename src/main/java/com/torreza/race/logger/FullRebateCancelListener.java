/*
 * Cancel button of the full-version rebate offer; declining starts no purchase and leaves
 * pendingPayload as it was.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class FullRebateCancelListener implements DialogInterface.OnClickListener {
	
	final VoucherDialogClickListener parent;
	
	FullRebateCancelListener(VoucherDialogClickListener parent){
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {}

}
