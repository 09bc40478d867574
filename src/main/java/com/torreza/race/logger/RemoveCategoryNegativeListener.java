/*
 * Empty handler for the no button on the remove-category dialog; the dialog closes and the
 * category stays.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class RemoveCategoryNegativeListener implements DialogInterface.OnClickListener {
	final RemoveCategoryClickListener parent;

	RemoveCategoryNegativeListener(RemoveCategoryClickListener parent) {
		this.parent = parent;
	}

	public void onClick(DialogInterface dialog, int which) {
		// do nothing...
	}
}
