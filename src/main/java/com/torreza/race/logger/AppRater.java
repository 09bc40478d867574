/*
 * Counts app launches in private preferences and, once enough launches and days have passed, shows
 * a dialog with a five-star rating bar and three buttons. checkAndShowRating is the entry point:
 * it updates the counters, and when the threshold is met it commits them and calls
 * showRatingDialog with the same preferences editor, which the button listeners receive. A stored
 * dontshowagain flag stops all of this.
 */
package com.torreza.race.logger;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public final class AppRater
{
  static final String appName = "" + AppConfig.appTitle;

  public static void checkAndShowRating(Context context) {
    SharedPreferences localSharedPreferences = context.getSharedPreferences("apprater", 0);

    if (localSharedPreferences.getBoolean("dontshowagain", false)) {
      return;
    }

    SharedPreferences.Editor localEditor = localSharedPreferences.edit();

    // The count goes up and the first-launch time is recorded on every call that gets past the
    // flag, before the threshold is checked.
    long l = localSharedPreferences.getLong("launch_count", 0L) + 1L;
    localEditor.putLong("launch_count", l);

    Long localLong = Long.valueOf(localSharedPreferences.getLong("date_firstlaunch", 0L));
    if (localLong.longValue() == 0L) {
      localLong = Long.valueOf(System.currentTimeMillis());
      localEditor.putLong("date_firstlaunch", localLong.longValue());
    }

    // The dialog needs at least ten launches and 432000000 ms, five days, since the first launch.
    // Setting the count back to 7 means that, with the five days already past, the dialog comes
    // again after three more launches, when the count reaches 10.
    if ((l >= 10L) && (System.currentTimeMillis() >= localLong.longValue() + 432000000L)) {
      localEditor.putLong("launch_count", 7L);
      // The counters are committed before the dialog opens, so they persist whatever happens in
      // it.
      localEditor.commit();
      showRatingDialog(context, localEditor);
    }
    localEditor.commit();
  }

  public static void showRatingDialog(Context context, SharedPreferences.Editor editor) {
    Dialog localDialog = new Dialog(context);

    localDialog.setTitle(context.getString(R.string.rate_xy, appName));

    localDialog.setContentView(R.layout.rate_dlg);

    TextView nexttoimage = (TextView)localDialog.findViewById(R.id.TextView_nexttoimage);
    nexttoimage.setText(context.getString(R.string.if_you_enjoy_using_xy_please_take_a_moment_to_rate_it_thanks_for_your_support_, new Object[] { appName }));

    ImageView localImageView = (ImageView)localDialog.findViewById(R.id.ImageView01);
    // Unless AppConfig keeps the layout's image, the app icon replaces it.
    if (AppConfig.keepLayoutImage == false)
      localImageView.setImageResource(R.drawable.icon);

    // Preferences are loaded first so the saved rating is current; a negative saved rating is
    // shown as 0.
    Prefs.loadPreferences();
    RatingBar ratingBar = (RatingBar)localDialog.findViewById(R.id.Rating);

    ratingBar.setNumStars(5);
    if (Prefs.prefs_rating < 0)
      Prefs.prefs_rating = 0;
    ratingBar.setRating(Prefs.prefs_rating);

    Button localButton = (Button)localDialog.findViewById(R.id.Button01);
    Button localButton2 = (Button)localDialog.findViewById(R.id.Button02);
    Button localButton3 = (Button)localDialog.findViewById(R.id.Button03);

    localButton.setText(R.string.Rate);
    localButton.setOnClickListener(new RatingClickListener(editor, ratingBar, localDialog, context));

    localButton2.setText(R.string.remind);
    localButton2.setOnClickListener(new RatingClickListener2(ratingBar, editor, localDialog));
    // With a null editor the remind button is made invisible (4 is View.INVISIBLE) but keeps its
    // space in the layout.
    if (editor == null) {
      localButton2.setVisibility(4);
    }
    localButton3.setText(R.string.no_thanks);
    localButton3.setOnClickListener(new RatingSubmitClickListener(ratingBar, editor, localDialog));

    localDialog.setOnCancelListener(new RatingCancelListener(ratingBar));
    localDialog.show();
  }
}
