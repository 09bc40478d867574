/*
 * Button handler for declining the Professional upgrade: it only shows a toast saying the user
 * aborted, and no setting changes.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

import com.torreza.DebugLog;

final class UpgradeAbortListener implements DialogInterface.OnClickListener {

	final Prefs activity;

	UpgradeAbortListener(Prefs activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String msg = "Upgrade to Professional aborted by user";
		DebugLog.showToast(activity, activity.tag, msg);
	}
}
