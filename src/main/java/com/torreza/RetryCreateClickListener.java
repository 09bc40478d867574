/*
 * Ok button of the access-denied alert shown by Create; it reopens the chooser at the same
 * directory with the same context.
 */
package com.torreza;

import android.content.DialogInterface;

final class RetryCreateClickListener implements DialogInterface.OnClickListener {
	final CreateDirClickListener parent;

	RetryCreateClickListener(CreateDirClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.parent.chooser.browse(this.parent.path, this.parent.context);
	}
}
