/*
 * OK-button handler for the dialog shown by VoucherAcceptedPromptRunnable. It does nothing, so the
 * dialog just closes.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class VoucherAcceptedPromptClickListener implements
		DialogInterface.OnClickListener {
	final VoucherAcceptedPromptRunnable runnable;

	VoucherAcceptedPromptClickListener(VoucherAcceptedPromptRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
