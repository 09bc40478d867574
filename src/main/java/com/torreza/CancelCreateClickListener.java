/*
 * Cancel button of the new-directory prompt; it does nothing, so no directory is made and the
 * chooser is not reopened.
 */
package com.torreza;

import android.content.DialogInterface;

final class CancelCreateClickListener implements DialogInterface.OnClickListener {
	final CreateDirClickListener parent;

	CancelCreateClickListener(CreateDirClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
