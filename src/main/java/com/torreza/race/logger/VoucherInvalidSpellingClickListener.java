/*
 * OK-button handler for the dialog shown by VoucherInvalidSpellingRunnable. It does nothing, so
 * the dialog just closes.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class VoucherInvalidSpellingClickListener implements
		DialogInterface.OnClickListener {
	final VoucherInvalidSpellingRunnable runnable;

	VoucherInvalidSpellingClickListener(VoucherInvalidSpellingRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
