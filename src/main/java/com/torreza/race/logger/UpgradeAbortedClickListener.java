/*
 * Dialog button handler that only shows a toast saying the upgrade to Professional was aborted; no
 * state changes.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

import com.torreza.DebugLog;

final class UpgradeAbortedClickListener implements DialogInterface.OnClickListener {
    final GPS activity;

    UpgradeAbortedClickListener(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DebugLog.showToast(this.activity, this.activity.logTag, "Upgrade to Professional aborted by user");
    }
}
