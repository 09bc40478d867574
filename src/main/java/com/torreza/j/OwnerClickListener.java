/*
 * Dialog button listener whose empty onClick leaves the press only dismissing the dialog.
 */
package com.torreza.j;

import android.content.DialogInterface;

final class OwnerClickListener implements DialogInterface.OnClickListener {
	final TrackStats owner;

	OwnerClickListener(TrackStats owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
