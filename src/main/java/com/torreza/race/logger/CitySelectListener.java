/*
 * Applies a choice from the nearby-city list to the owning NearbyCityClickListener's name field:
 * the "-> Clear ->" entry empties the field, and any other entry replaces its text.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class CitySelectListener implements android.content.DialogInterface.OnClickListener {

	final String[] items;
	final NearbyCityClickListener owner;	
	CitySelectListener(NearbyCityClickListener nearbycityclicklistener, String as[]) {
		owner = nearbycityclicklistener;
		items = as;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		if (items[i].equalsIgnoreCase("-> Clear ->")) {
			owner.nameField.setText("");
		} else {	
			owner.nameField.requestFocus();
			owner.nameField.setText(items[i]);
			// The cursor is moved to the end so that further typing appends to the chosen name.
			owner.nameField.setSelection(owner.nameField.getText()
					.length());
		}
	}
}
