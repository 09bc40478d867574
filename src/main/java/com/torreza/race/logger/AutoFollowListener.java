/*
 * Stores the index of the chosen auto-follow dialog item as Prefs.prefs_auto_follow, then calls
 * Prefs.savePreferences.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class AutoFollowListener implements DialogInterface.OnClickListener {
        final MapViewerOfflineNew mapViewer;

		AutoFollowListener(final MapViewerOfflineNew mapViewer) {
			this.mapViewer = mapViewer;
		}

		@Override
        public final void onClick(final DialogInterface dialog, final int pos) {
        	Prefs.prefs_auto_follow = pos;
            Prefs.savePreferences();
        }
}
