/*
 * Builds a new log directory path from a storage root and the configured folder name, saves it to
 * Prefs, then posts a restart.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

import com.torreza.DebugLog;

import java.io.File;

final class LogDirChoiceListener implements DialogInterface.OnClickListener {
    final GPS gps;

    LogDirChoiceListener(GPS gPS) {
        this.gps = gPS;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        File f = DebugLog.getExternalLogDir();
        // Falls back to /mnt/sdcard when no external log directory is returned.
        if (f == null) {
            f = new File("/mnt/sdcard");
        }
        File f2 = new File("/mnt/sdcard");
        if (AppConfig.isSameFilesystem(f, f2)) {
            f = f2;
        }
        File f3 = new File("/sdcard");
        // Checked after /mnt/sdcard, so /sdcard wins when both share the chosen root's filesystem.
        if (AppConfig.isSameFilesystem(f, f3)) {
            f = f3;
        }
        File file = new File(f, Prefs.prefs_log_dir);
        Prefs.prefs_log_dir_new = file.getPath();
        Prefs.prefs_def_folder = file.getName();
        Prefs.savePreferences();
        // The restart runs after the preferences have been saved.
        this.gps.uiHandler.post(new LogDirRestartTask(this));
    }
}
