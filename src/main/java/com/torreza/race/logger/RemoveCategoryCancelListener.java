/*
 * Empty cancel handler for the remove-category dialog; cancelling keeps the category and leaves
 * the screen as it is.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class RemoveCategoryCancelListener implements DialogInterface.OnCancelListener {
	final RemoveCategoryClickListener parent;

	 RemoveCategoryCancelListener(RemoveCategoryClickListener parent) {
		this.parent = parent;
	}

	public void onCancel(DialogInterface dialog) {
		// do nothing...
	}

}
