/*
 * Saves the rating bar value to Prefs.prefs_rating, persists Prefs, sets "dontshowagain" through
 * the editor when one was given, and dismisses the dialog.
 */
package com.torreza.race.logger;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RatingBar;

final class RatingSubmitClickListener implements View.OnClickListener {
	final RatingBar input;
	final SharedPreferences.Editor editor;
	final Dialog dialog;

	RatingSubmitClickListener(final RatingBar input,
			final SharedPreferences.Editor editor, final Dialog dialog) {
		this.input = input;
		this.editor = editor;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View v) {
		Prefs.prefs_rating = this.input.getRating();
		// A zero rating is saved as -10F, so the stored value is never 0 after a submit.
		if (Prefs.prefs_rating == 0) {
			Prefs.prefs_rating = -10F;
		}
		Prefs.savePreferences();

		if (this.editor != null) {
			this.editor.putBoolean("dontshowagain", true);
			// commit() writes the flag synchronously before the dialog closes.
			this.editor.commit();
		}

		this.dialog.dismiss();
	}
}
