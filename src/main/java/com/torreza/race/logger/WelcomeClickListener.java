/*
 * Handles the welcome button. It shows a "Hello" toast, stores in the active shared preferences
 * that the welcome was shown, and posts a WelcomeRestartRunnable to gps.uiHandler.
 */
package com.torreza.race.logger;

import android.content.SharedPreferences;
import android.view.View;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

final class WelcomeClickListener
	implements View.OnClickListener
{
	final GPS gps;

	WelcomeClickListener(GPS paramGPS)
	{
		this.gps = paramGPS;
	}

	public final void onClick(View paramView)
	{
		DebugLog.showToast(this.gps, this.gps.logTag, "Hello", ToastMode.always);
		SharedPreferences.Editor localEditor = PrefsProvider.getActiveSharedPreferences(this.gps.getBaseContext()).edit();
		// The static flag is set before saving, so the in-memory Prefs value and the stored value
		// agree.
		Prefs.prefs_welcome_shown = true;
		localEditor.putBoolean(this.gps.getBaseContext().getString(R.string.prefs_welcome_shown), Prefs.prefs_welcome_shown);
		// commit writes synchronously, so the flag is saved before the posted restart runs.
		localEditor.commit();
		WelcomeRestartRunnable localWelcomeRestartRunnable = new WelcomeRestartRunnable(this);
		gps.uiHandler.post(localWelcomeRestartRunnable);
	}
}
