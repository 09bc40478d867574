/*
 * OK-button handler for the dialog shown by VoucherAcceptedRunnable. It does nothing, so the
 * dialog just closes.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class VoucherAcceptedClickListener implements
		DialogInterface.OnClickListener {
	final VoucherAcceptedRunnable runnable;

	VoucherAcceptedClickListener(VoucherAcceptedRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
