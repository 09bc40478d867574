/*
 * Asks the Android backup service to back up settings, then shows a toast. It closes Prefs with
 * result code 20003 and an intent carrying a single Dummy extra.
 */
package com.torreza.race.logger;

import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.torreza.DebugLog;

final class BackupConfirmListener implements DialogInterface.OnClickListener {
	final BackupClickListener parent;

    BackupConfirmListener(BackupClickListener parent) {
		this.parent = parent;
	}

	public void onClick(DialogInterface dialog, int which) {
        // Any Throwable from BackupManager is logged with its trace and swallowed, so the toast
        // and result are still delivered.
        try {
            BackupManager bm = new BackupManager(parent.parent);
            bm.dataChanged();
        } catch (Throwable t) {
     	   DebugLog.logErrorWithTrace(parent.parent.tag, "dataChanged()", t);
        }

        DebugLog.showToast(parent.parent, "Prefs", parent.parent.getString(R.string.backup_scheduled));

        Intent i = new Intent(parent.parent, Prefs.class);
		Bundle extras = new Bundle();
		extras.putDouble("Dummy", 123);
		i.putExtras(extras);
		parent.parent.setResult(20003, i);
		parent.parent.finish();
		
	}

}
