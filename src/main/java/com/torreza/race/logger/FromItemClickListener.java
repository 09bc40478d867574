/*
 * Writes the entry chosen in the From suggestion dialog into FromFieldClickListener's txtFrom
 * field, focusing it and moving the cursor to the end.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class FromItemClickListener implements DialogInterface.OnClickListener {
	final FromFieldClickListener parent;
	final String[] items;

	FromItemClickListener(final FromFieldClickListener dialog,
			final String[] items) {
		this.parent = dialog;
		this.items = items;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int item) {
		// An entry equal to "-> Clear ->", ignoring case, empties the field instead, without
		// requesting focus.
		if (this.items[item].equalsIgnoreCase("-> Clear ->")) {
			this.parent.txtFrom.setText("");
		} else {
			this.parent.txtFrom.requestFocus();
			this.parent.txtFrom.setText(this.items[item]);
			this.parent.txtFrom.setSelection(this.parent.txtFrom.getText()
					.length());
		}
	}
}
