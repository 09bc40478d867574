/*
 * Handles submitting the rating dialog. It marks the dialog as not to be shown again and saves the
 * star rating to Prefs.prefs_rating. It then branches on that value to ask for a store rating, ask
 * for feedback, or prompt for a rating.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RatingBar;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

final class RatingClickListener implements View.OnClickListener {
	final SharedPreferences.Editor editor;
	final RatingBar bar;
	final Dialog dialog;
	final Context context;

	 RatingClickListener(SharedPreferences.Editor editor, RatingBar bar, Dialog dialog, Context ctx) {
		this.editor = editor;
		this.bar = bar;
		this.dialog = dialog;
		this.context = ctx;
	}

	@Override
	public void onClick(View v) {

		// The editor may be null; the dontshowagain flag is then not written, but the rating is
		// still saved.
		if(editor != null)
		{
			editor.putBoolean("dontshowagain", true);
			editor.commit();
		}

		Prefs.prefs_rating = bar.getRating();
		Prefs.savePreferences();

		// Four stars or more leads to the rate request, exactly 0 keeps the dialog open with a
		// toast, and anything between, e.g. 2.5, leads to the feedback request.
		if (Prefs.prefs_rating >= 4)
		{
			// The rating dialog is dismissed only on the two branches that open a follow-up
			// dialog.
			dialog.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
    		builder.setTitle(R.string.thank_you_);
    		builder.setMessage(context.getString(R.string.it_would_be_highly_appreciated_if_you_take_10_seconds_to_rate_xy_on_the_market_, AppRater.appName));
    		builder.setPositiveButton(R.string.Rate, new RateAppClickListener(this));
    		builder.setNegativeButton(R.string.no_thanks, new EmptyDialogClickListener(this));
    		builder.show();
		}
		else if (Prefs.prefs_rating == 0)
		{
			DebugLog.showToast(context, "Apprater", context.getString(R.string.please_provide), ToastMode.always, true);
		}
		else
		{
			dialog.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
    		builder.setTitle(R.string.further_feedback_);
    		builder.setMessage(context.getString(R.string.your_rating_is_not_that_good_would_you_mind_to_provide_feedback_so_xy_can_be_improved_, AppRater.appName));
    		builder.setPositiveButton(R.string.feedback, new FeedbackClickListener(this));
    		builder.setNegativeButton(R.string.no_thanks, new NoOpClickListener6(this));
    		builder.show();
		}
	}

}
