/*
 * OK-button handler for the dialog shown by VoucherAcceptedAltRunnable. It does nothing, so the
 * dialog just closes.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class VoucherAcceptedAltClickListener implements
		DialogInterface.OnClickListener {
	final VoucherAcceptedAltRunnable runnable;

	VoucherAcceptedAltClickListener(VoucherAcceptedAltRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
