/*
 * When a dialog is dismissed, cancels the task in AppConfig.currentDialogTask, which must be
 * non-null at that moment.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class DismissCleanupListener implements DialogInterface.OnDismissListener {
	@Override
	public final void onDismiss(final DialogInterface arg0) {
		AppConfig.currentDialogTask.cancel();
	}
}
