/*
 * Button handler for a dialog opened by ProfileChangeListener; the click does nothing, so the
 * profile stays unchanged.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class NoOpDialogListener2 implements DialogInterface.OnClickListener {

	final ProfileChangeListener owner;

	NoOpDialogListener2(ProfileChangeListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
