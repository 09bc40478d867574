/*
 * Button handler for a dialog opened from RatingClickListener; the click does nothing beyond
 * letting the dialog close.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class EmptyDialogClickListener implements DialogInterface.OnClickListener {

	final RatingClickListener owner;

	EmptyDialogClickListener(RatingClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
