/*
 * Dialog button listener whose click does nothing, so pressing the button only closes the dialog.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class NoOpClickListener5 implements android.content.DialogInterface.OnClickListener {
	final OptionsClickListener owner;
	
	NoOpClickListener5(OptionsClickListener t) {
		owner = t;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
