/*
 * Saves the rating picked on a RatingBar into Prefs, resets the stored launch_count to zero and
 * dismisses the dialog.
 */
package com.torreza.race.logger;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RatingBar;

final class RatingClickListener2 implements android.view.View.OnClickListener {
	final RatingBar ratingBar;
	final android.content.SharedPreferences.Editor editor;
	final Dialog dialog;

	RatingClickListener2(RatingBar ratingBar1,
			android.content.SharedPreferences.Editor editor1, Dialog dialog1) {
		ratingBar = ratingBar1;
		editor = editor1;
		dialog = dialog1;
	}

	public final void onClick(View view) {
		Prefs.prefs_rating = ratingBar.getRating();
		// A zero rating, meaning no stars were picked, is stored as -5 instead.
		if (Prefs.prefs_rating == 0.0F)
			Prefs.prefs_rating = -5F;
		Prefs.savePreferences();
		// launch_count is written through the editor passed in, separately from
		// Prefs.savePreferences, and commit writes it synchronously.
		editor.putLong("launch_count", 0L);
		editor.commit();
		dialog.dismiss();
	}
}
