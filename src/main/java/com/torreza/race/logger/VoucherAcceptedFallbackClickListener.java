/*
 * OK-button handler for the dialog shown by VoucherAcceptedFallbackRunnable. It does nothing, so
 * the dialog just closes.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class VoucherAcceptedFallbackClickListener implements
		DialogInterface.OnClickListener {
	final VoucherAcceptedFallbackRunnable runnable;

	VoucherAcceptedFallbackClickListener(VoucherAcceptedFallbackRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
