/*
 * OK-button handler for MenuClickListener's position info dialog; its empty onClick leaves all
 * state unchanged while the dialog closes.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class DismissListener2 implements DialogInterface.OnClickListener {
	final MenuClickListener owner;

	DismissListener2(final MenuClickListener owner) {
		this.owner = owner;
	}

	@Override
    public final void onClick(final DialogInterface dialog, final int which) {
		// do nothing
	}
}
