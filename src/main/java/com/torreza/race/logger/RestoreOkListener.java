package com.torreza.race.logger;

import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.torreza.DebugLog;

final class RestoreOkListener
        implements
        DialogInterface.OnClickListener {
    public void onClick(
            DialogInterface _d,
            int _w) {

        // The restore is only requested here; the toast and finish below run at once, without
        // waiting for the observer. A refused request (Android 9 and later refuse them all) is
        // told, and the screen stays.
        if (new BackupManager(
                ((RestoreClickListener) owner).prefs).requestRestore(new RestoreDoneObserver(
                this)) != 0) {
            DebugLog.showToast(((RestoreClickListener) owner).prefs, "Prefs",
                    ((RestoreClickListener) owner).prefs.getString(R.string.failed_to_restore_backup));
            return;
        }
        DebugLog.showToast(
                ((RestoreClickListener) owner).prefs,
                "Prefs",
                ((RestoreClickListener) owner).prefs.getString(R.string.backup_restored)
        );

        // Result code 20003 tells the calling screen a restore was requested; profile changes
        // return 20004 instead.
        Intent i = new Intent(
                ((RestoreClickListener) owner).prefs,
                Prefs.class);
        Bundle b = new Bundle();
        b.putDouble("Dummy", 123);
        i.putExtras(b);
        ((RestoreClickListener) owner).prefs.setResult(20003, i);
        ((RestoreClickListener) owner).prefs.finish();

    }

    RestoreOkListener(RestoreClickListener restoreClickListener) {
        owner = restoreClickListener;
    }

    final RestoreClickListener owner;
}
