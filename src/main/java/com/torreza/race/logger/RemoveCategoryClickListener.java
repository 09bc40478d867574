/*
 * Asks for confirmation before removing the category given at construction. The yes button goes to
 * RemoveCategoryConfirmListener, while no and cancellation go to listeners with empty bodies.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.preference.Preference;

final class RemoveCategoryClickListener implements Preference.OnPreferenceClickListener {
	final Prefs prefs;
	/**
	 * Fixed per instance, so each category's preference needs its own listener.
	 */
	final String category;

	 RemoveCategoryClickListener(Prefs prefs, String category) {
		this.prefs = prefs;
		this.category = category;
	}

	@Override
	public boolean onPreferenceClick(Preference arg0) {
		AlertDialog.Builder builder = new AlertDialog.Builder(prefs);
		builder.setTitle("Remove category?");
		builder.setMessage("Do you really want to remove this category?");
		builder.setPositiveButton(R.string.yes,
				new RemoveCategoryConfirmListener(this));
		builder.setNegativeButton(R.string.no,
				new RemoveCategoryNegativeListener(this));
		builder.setOnCancelListener(new RemoveCategoryCancelListener(this));
		builder.show();
		return true;
	}

}
