package com.torreza.race.logger;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's store page so the user can rate it.
 */
final class RateAppClickListener implements DialogInterface.OnClickListener {
	final RatingClickListener owner;

	RateAppClickListener(RatingClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + owner.context.getPackageName())));
	}
}
