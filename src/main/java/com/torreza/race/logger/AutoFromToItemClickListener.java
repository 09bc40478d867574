/*
 * Applies a choice from the AutoFromToClickListener list to that listener's route name field,
 * putting the cursor at the end. The leading "-> Auto FromTo ->" entry joins the From and To
 * fields, so "Graz" and "Linz" give "Graz to Linz"; any other entry is copied unchanged.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class AutoFromToItemClickListener implements
		DialogInterface.OnClickListener {
	final AutoFromToClickListener parent;
	final String[] items;

	AutoFromToItemClickListener(final AutoFromToClickListener dialog,
			final String[] items) {
		this.parent = dialog;
		this.items = items;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int item) {
		// The entry is matched by its text, ignoring case, not by position in the list.
		if (this.items[item].equalsIgnoreCase("-> Auto FromTo ->")) {
			this.parent.txtRouteName.requestFocus();
			this.parent.txtRouteName.setText(this.parent.txtFrom.getText()
					+ " to " + this.parent.txtTo.getText());
			this.parent.txtRouteName.setSelection(this.parent.txtRouteName
					.getText().length());
		} else {
			this.parent.txtRouteName.requestFocus();
			this.parent.txtRouteName.setText(this.items[item]);
			this.parent.txtRouteName.setSelection(this.parent.txtRouteName
					.getText().length());
		}
	}
}
