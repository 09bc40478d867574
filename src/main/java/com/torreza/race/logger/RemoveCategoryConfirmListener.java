/*
 * Removes the category through AppConfig, then stores the reloaded, joined list in
 * Prefs.prefs_cats and saves. It closes Prefs with result code 20006.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.content.Intent;

import com.torreza.DebugLog;

final class RemoveCategoryConfirmListener implements DialogInterface.OnClickListener {
	final RemoveCategoryClickListener parent;

    RemoveCategoryConfirmListener(RemoveCategoryClickListener parent) {
		this.parent = parent;
	}

	public void onClick(DialogInterface dialog, int which) {

		DebugLog.showToast(parent.prefs, parent.prefs.tag, "Removing Category...");

		// delete category
		AppConfig.removeCategory(parent.category);

		// save prefs
		Prefs.prefs_cats = AppConfig.joinList(AppConfig.loadCategories());
		Prefs.savePreferences();

		// Unlike adding, which restarts Prefs directly, this passes result code 20006 to the
		// activity that started Prefs.
		Intent i = new Intent(parent.prefs, Prefs.class);
		parent.prefs.setResult(20006, i);
		parent.prefs.finish();

		return;
	}
}
