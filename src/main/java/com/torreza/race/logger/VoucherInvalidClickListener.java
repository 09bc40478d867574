/*
 * OK-button handler for the dialog shown by VoucherInvalidRunnable. It does nothing, so the dialog
 * just closes.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class VoucherInvalidClickListener implements
		DialogInterface.OnClickListener {
	final VoucherInvalidRunnable runnable;

	VoucherInvalidClickListener(VoucherInvalidRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
