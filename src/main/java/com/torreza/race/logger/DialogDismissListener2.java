/*
 * Cancels the shared AppConfig.currentDialogTask whenever the dialog it is registered on is
 * dismissed.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class DialogDismissListener2 implements
		android.content.DialogInterface.OnDismissListener {
	public final void onDismiss(DialogInterface dialoginterface) {
		AppConfig.currentDialogTask.cancel();
	}
}
