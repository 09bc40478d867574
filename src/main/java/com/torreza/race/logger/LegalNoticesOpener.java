/*
 * ClickCallback that, on a link click, starts LegalNoticesActivity from the held activity with an
 * explicit intent.
 */
package com.torreza.race.logger;

import android.app.Activity;
import android.content.Intent;

final class LegalNoticesOpener
	implements ClickCallback
{
	final Activity activity;

	LegalNoticesOpener(Activity paramActivity)
	{
		this.activity = paramActivity;
	}

	@Override
	public final void onLinkClick()
	{
		Intent i = new Intent(this.activity, LegalNoticesActivity.class);
		this.activity.startActivity(i);
	}
}
