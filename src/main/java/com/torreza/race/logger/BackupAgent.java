/*
 * Saves and restores the app's default shared-preferences file through Android's key/value backup
 * service. onCreate derives the file name from the package, loads Prefs and registers a single
 * SharedPreferencesBackupHelper under the key "prefs". onBackup and onRestore then hand off to
 * that helper only while Prefs.prefs_gc_backup_auto is true. Each records the moment a pass
 * finished without throwing in a static Date.
 */
package com.torreza.race.logger;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

import java.util.Date;

public final class BackupAgent extends BackupAgentHelper {
    /**
     * Fallback name, replaced in onCreate by the package-derived name before the helper is built.
     */
    static String prefsName = "user_preferences";
    /**
     * Epoch (time 0) until the first backup pass completes in this process; the restore time works
     * the same way.
     */
    public static Date lastBackupTime = new Date(0);
    public static Date lastRestoreTime = new Date(0);

    @Override
    public final void onCreate() {
        try {
            // Package name plus "_preferences" is the name Android gives an app's default
            // SharedPreferences file, so the helper backs up that file.
            prefsName = getBaseContext().getPackageName() + "_preferences";
            // Loaded here so the auto-backup flag is read from stored preferences before any
            // backup or restore callback checks it.
            Prefs.loadPreferences();
            DebugLog.logDebug("backup", "MyBackupAgent onCreate " + prefsName);
            // Allocate a helper and add it to the backup agent
            SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, prefsName);
            // The key tags this helper's records in the backup set; restore routes records by this
            // key, so changing it would leave earlier backups unmatched.
            addHelper("prefs", helper);
        } catch (Throwable ex) {
            // A failure here means no helper is registered, so later super.onBackup and
            // super.onRestore calls have nothing to hand the data to.
            DebugLog.logErrorWithTrace("backup", "Error onCreate", ex);
        }
    }

    @Override
    public final void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) {
        try {
            // With the flag off, nothing is written to data and lastBackupTime keeps its old
            // value.
            if (Prefs.prefs_gc_backup_auto) {
                DebugLog.showToast(this.getBaseContext(), "backup", "Backup: " + BackupAgent.prefsName, ToastMode.debug);
                super.onBackup(oldState, data, newState);
                // Reached only if super.onBackup returned normally; an exception skips this line
                // and goes to the log.
                lastBackupTime = new Date();
            } else {
                DebugLog.logDebug("backup", "TURNED OFF: MyBackupAgent onBackup " + BackupAgent.prefsName);
            }
        } catch (Throwable ex) {
            DebugLog.logErrorWithTrace("backup", "Error onBackup", ex);
        }
    }

    @Override
    public final void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) {
        try {
            if (Prefs.prefs_gc_backup_auto) {
                DebugLog.showToast(this.getBaseContext(), "backup", "Restore: " + BackupAgent.prefsName, ToastMode.debug);
                // Restores into the same preferences file; lastRestoreTime changes only if this
                // call returns without throwing.
                super.onRestore(data, appVersionCode, newState);
                lastRestoreTime = new Date();
            } else {
                DebugLog.logDebug("backup", "TURNED OFF: MyBackupAgent onRestore " + BackupAgent.prefsName);
            }
        } catch (Throwable ex) {
            DebugLog.logErrorWithTrace("backup", "Error onRestore", ex);
        }
    }
}
