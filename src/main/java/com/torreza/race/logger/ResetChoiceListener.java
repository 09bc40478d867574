/*
 * Acts on the choice made in the reset-to-defaults list. Position 0 resets remote settings,
 * position 1 resets all settings, and position 2 changes nothing.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class ResetChoiceListener implements android.content.DialogInterface.OnClickListener {
	final ResetDefaultsClickListener owner;	
	final int resetRemote = 0;
	final int resetAll = 1;
	final int resetNone = 2;

	ResetChoiceListener(ResetDefaultsClickListener resetdefaultsclicklistener) {
		owner = resetdefaultsclicklistener;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		// In a remote reset, the sail number, phone id, bow offset and remote-config login
		// survive: they are copied out, restored after resetPreferences and saved again.
		if (i == resetRemote) {
			String s = Prefs.prefs_sail_no;
			String s1 = Prefs.prefs_phone_id;
			float f = Prefs.prefs_fl_bow_ofst;
			String s2 = Prefs.prefs_rcfg_user;
			String s3 = Prefs.prefs_rcfg_pw;
			StringRes.deleteRemoteConfig();
			Prefs.resetPreferences();
			Prefs.prefs_sail_no = s;
			Prefs.prefs_phone_id = s1;
			Prefs.prefs_fl_bow_ofst = f;
			Prefs.prefs_rcfg_user = s2;
			Prefs.prefs_rcfg_pw = s3;
			Prefs.savePreferences();
		} else
		if (i == resetAll) {
			StringRes.deleteRemoteConfig();
			Prefs.resetPreferences();
		}
		// The menu is rebuilt for every choice, including cancel.
		owner.gps.buildQuickControlMenu(owner.gps.contentView2);
		owner.gps.refreshMenuTitles();
	}
}
