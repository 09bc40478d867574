package com.torreza.race.logger;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens a mail chooser to send feedback on the app, with the given rating in the subject.
 */
final class FeedbackClickListener implements DialogInterface.OnClickListener {
	final RatingClickListener owner;

	FeedbackClickListener(RatingClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT, AppRater.appName + " - Feedback (" + owner.bar.getRating() + ")");
		owner.context.startActivity(Intent.createChooser(intent, "Send mail..."));
	}
}
