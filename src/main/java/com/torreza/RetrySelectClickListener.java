/*
 * Ok button of the access-denied alert shown by Select; it reopens the chooser at the same
 * directory with the same context.
 */
package com.torreza;

import android.content.DialogInterface;

final class RetrySelectClickListener implements DialogInterface.OnClickListener {
	final SelectClickListener parent;

	RetrySelectClickListener(SelectClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.parent.chooser.browse(this.parent.path, this.parent.context);
	}
}
