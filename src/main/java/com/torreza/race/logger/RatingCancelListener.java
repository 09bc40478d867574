/*
 * Saves the rating bar's value when the rating dialog is cancelled, then dismisses the dialog.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.widget.RatingBar;

final class RatingCancelListener implements DialogInterface.OnCancelListener {
  RatingCancelListener(RatingBar bar) {
    ratingBar = bar;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    Prefs.prefs_rating = ratingBar.getRating();
    // A rating of zero is stored as -15 instead of 0.
    if (Prefs.prefs_rating == 0) {
      Prefs.prefs_rating = -15;
    }

    Prefs.savePreferences();
    dialog.dismiss();
  }

  final RatingBar ratingBar;
}
