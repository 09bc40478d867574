/*
 * Puts the entry chosen in the To suggestion dialog into ToFieldClickListener's txtTo field,
 * giving the field focus and placing the cursor at the end.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class ToItemClickListener implements DialogInterface.OnClickListener {
	final ToFieldClickListener parent;
	final String[] items;

	ToItemClickListener(final ToFieldClickListener nearbyCityClickListener,
			final String[] items) {
		this.parent = nearbyCityClickListener;
		this.items = items;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int item) {
		// An entry equal to "-> Clear ->", compared ignoring case, empties the field instead and
		// does not request focus.
		if (this.items[item].equalsIgnoreCase("-> Clear ->")) {
			this.parent.txtTo.setText("");
		} else {
			this.parent.txtTo.requestFocus();
			this.parent.txtTo.setText(this.items[item]);
			this.parent.txtTo.setSelection(this.parent.txtTo.getText()
					.length());
		}
	}
}
