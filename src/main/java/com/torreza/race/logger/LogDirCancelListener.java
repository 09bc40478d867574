/*
 * Cancel listener of the restart confirmation. It reopens the same directory chooser at the custom
 * log directory, or at the resolved storage directory when none is set, so another folder can be
 * picked.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

import java.io.File;

final class LogDirCancelListener implements DialogInterface.OnCancelListener
{
    final LogDirChangeCallback owner;

    LogDirCancelListener(final LogDirChangeCallback a)
    {owner = a;}

    public final void onCancel(final DialogInterface dialog)
    {
        if ((Prefs.prefs_log_dir_new == null)
                || (Prefs.prefs_log_dir_new.equalsIgnoreCase("")))
        {
            final File sd = Prefs.resolveStorageDir(false);
            owner.dialog.browse(sd.getPath(), owner.owner.gps);
        }
        else
        {owner.dialog.browse(Prefs.prefs_log_dir_new, owner.owner.gps);}
    }
}
