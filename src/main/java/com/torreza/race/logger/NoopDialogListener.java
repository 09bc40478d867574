/*
 * Dialog button listener whose onClick has an empty body; pressing the button only lets the dialog
 * close.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class NoopDialogListener implements android.content.DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialoginterface, int i) {
	}
}
