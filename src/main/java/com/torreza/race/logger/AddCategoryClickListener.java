/*
 * Shows a dialog with a single text field when the preference is clicked. Its OK button passes
 * that field to AddCategoryConfirmListener, which adds the typed category.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.preference.Preference;
import android.widget.EditText;

final class AddCategoryClickListener implements Preference.OnPreferenceClickListener {
	final Prefs prefs;

	 AddCategoryClickListener(Prefs prefs) {
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference arg0) {
        AlertDialog.Builder builder = new AlertDialog.Builder(prefs);
        final EditText text = new EditText(prefs);
        builder.setTitle("Add");
        builder.setMessage("Enter name for new category");
        builder.setView(text);
        // The same EditText instance is handed over, so the confirm listener reads exactly what
        // was typed; no negative button is set.
        builder.setPositiveButton("OK", new AddCategoryConfirmListener(this, text));

        builder.show();
		return true;
	}

}
