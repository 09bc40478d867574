/*
 * Restores default preferences when the reset dialog is confirmed, then finishes Prefs with result
 * 20005. Only the first set flag among flagD2, flagPDeprecated and useActionBarDefault is handled,
 * in that order.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

final class ResetOptionsListener implements DialogInterface.OnClickListener {

	final Prefs activity;

	ResetOptionsListener(Prefs activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (AppConfig.flagD2) {
			// The flag is cleared for the plain reset and set again afterwards, and then the
			// matching defaults are applied on top.
			AppConfig.flagD2 = false;
			Prefs.resetPreferences();
			AppConfig.flagD2 = true;
			Prefs.applyFlagD2Defaults();
		} else if (AppConfig.flagPDeprecated) {
			AppConfig.flagPDeprecated = false;
			Prefs.resetPreferences();
			AppConfig.flagPDeprecated = true;
			Prefs.applyFlagPDefaults();
		} else if (AppConfig.useActionBarDefault) {
			AppConfig.useActionBarDefault = false;
			Prefs.resetPreferences();
			AppConfig.useActionBarDefault = true;
			Prefs.applyYrlDefaults();
		} else {
			Prefs.resetPreferences();
		}
		Intent intent = new Intent(activity, Prefs.class);
		Bundle extras = new Bundle();
		extras.putDouble("Dummy", 123.0);
		intent.putExtras(extras);
		activity.setResult(20005, intent);
		activity.finish();
	}
}
