/*
 * Handles the OK button of the position info dialog by taking no action, so pressing OK just
 * closes the dialog.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class InfoDialogOkListener implements DialogInterface.OnClickListener {
	
	final LongTapMenuListener parentListener;
	
	InfoDialogOkListener(LongTapMenuListener parentlistener) {
		this.parentListener = parentlistener;
	}
	
	public final void onClick(DialogInterface dialog, int whichButton) {
	  }
}
