/*
 * Forwards the chosen option index with the fixed values 0, -1, -1; picking the first entry posts
 * (0, 0, -1, -1), the same status the click listener's fallback sends.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class PaymentMethodSelectListener implements DialogInterface.OnClickListener {

	final PaymentMethodClickListener parent;
	
	final int offsetX = 0;
	final int offsetY = -1;
	final int offsetZ = -1;
	
	PaymentMethodSelectListener(PaymentMethodClickListener parent){
		this.parent = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int optionId) {
		this.parent.parent.gps.postLicenseStatus(optionId, this.offsetX, this.offsetY, this.offsetZ);
	}
}
