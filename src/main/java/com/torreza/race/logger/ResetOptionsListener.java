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
		// Only the first true flag is handled, checked in this order. Its flag is off during
		// resetPreferences and restored before that flag's defaults are applied.
		if (AppConfig.flagD2) {
			AppConfig.flagD2 = false;
			AppPrefs.resetPreferences();
			AppConfig.flagD2 = true;
			AppPrefs.applyFlagD2Defaults();
		} else if (AppConfig.flagPDeprecated) {
			AppConfig.flagPDeprecated = false;
			AppPrefs.resetPreferences();
			AppConfig.flagPDeprecated = true;
			AppPrefs.applyFlagPDefaults();
		} else if (AppConfig.useActionBarDefault) {
			AppConfig.useActionBarDefault = false;
			AppPrefs.resetPreferences();
			AppConfig.useActionBarDefault = true;
			AppPrefs.applyYrlDefaults();
		} else {
			AppPrefs.resetPreferences();
		}
		Intent intent = new Intent(activity, Prefs.class);
		Bundle extras = new Bundle();
		extras.putDouble("Dummy", 123.0);
		intent.putExtras(extras);
		// Result 20005 is the same code a restored backup returns.
		activity.setResult(20005, intent);
		activity.finish();
	}
}
