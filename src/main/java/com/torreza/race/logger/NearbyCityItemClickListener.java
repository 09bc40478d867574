/*
 * Copies the entry chosen in NearbyCityClickListener2's dialog (a city, POI or template) into that
 * listener's textField, with the cursor at the end. The index refers to the same array the dialog
 * was built from, so positions match.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class NearbyCityItemClickListener implements
		DialogInterface.OnClickListener {
	final NearbyCityClickListener2 listener;
	final String[] values;

	NearbyCityItemClickListener(final NearbyCityClickListener2 parent,
			final String[] items) {
		this.listener = parent;
		this.values = items;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int item) {
		// An entry equal to "-> Clear ->", ignoring case, empties the field instead.
		if (this.values[item].equalsIgnoreCase("-> Clear ->")) {
			this.listener.textField.setText("");
		} else {
			this.listener.textField.requestFocus();
			this.listener.textField.setText(this.values[item]);
			this.listener.textField.setSelection(this.listener.textField
					.getText().length());
		}
	}
}
