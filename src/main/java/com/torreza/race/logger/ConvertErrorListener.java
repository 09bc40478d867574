/*
 * Does nothing when the failed-convert dialog's button is pressed, so the file list is not
 * refreshed.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class ConvertErrorListener implements DialogInterface.OnClickListener {

	final FileActionListener owner;

	ConvertErrorListener(FileActionListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
	}

}
