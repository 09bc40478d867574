/*
 * OK-button handler for the dialog shown by VoucherAcceptedRetryRunnable. It does nothing, so the
 * dialog just closes.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class VoucherAcceptedRetryClickListener implements
		DialogInterface.OnClickListener {
	final VoucherAcceptedRetryRunnable runnable;

	VoucherAcceptedRetryClickListener(VoucherAcceptedRetryRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
