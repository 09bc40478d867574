/*
 * OK button of the full-version "no rebate" dialog; onClick is empty, so pressing it only lets the
 * dialog close.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class FullNoRebateOkListener implements DialogInterface.OnClickListener {
	
	final VoucherDialogClickListener parent;
	
	FullNoRebateOkListener(VoucherDialogClickListener parent){
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {}

}
