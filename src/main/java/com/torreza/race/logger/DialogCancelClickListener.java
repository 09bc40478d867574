/*
 * Cancels the given dialog when a view is clicked, which also fires any cancel and dismiss
 * listeners set on that dialog.
 */
package com.torreza.race.logger;

import android.app.Dialog;
import android.view.View;

final class DialogCancelClickListener implements View.OnClickListener {
	final Dialog dialog;

	DialogCancelClickListener(final Dialog parent) {
		this.dialog = parent;
	}

	@Override
	public final void onClick(final View v) {
		this.dialog.cancel();
	}
}
