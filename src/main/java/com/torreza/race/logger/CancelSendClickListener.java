/*
 * Negative button of the cloud folder and file name prompt; its click runs nothing, so the
 * prepared task is not started.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class CancelSendClickListener implements DialogInterface.OnClickListener {
	final SendClickListener owner;

	CancelSendClickListener(SendClickListener owner0) {
		owner = owner0;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
