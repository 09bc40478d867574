/*
 * Stores the index of the clicked dialog item as the auto-follow preference and persists it at
 * once through Prefs.savePreferences.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class AutoFollowClickListener implements android.content.DialogInterface.OnClickListener {
	final MapViewer mapViewer;

	AutoFollowClickListener(MapViewer mapviewer) {
		mapViewer = mapviewer;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		Prefs.prefs_auto_follow = i;
		Prefs.savePreferences();
	}
}
