/*
 * Button handler for a Prefs dialog that does nothing, so the dialog simply closes.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class CancelClickListener2 implements DialogInterface.OnClickListener {

	final Prefs activity;

	CancelClickListener2(Prefs activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
