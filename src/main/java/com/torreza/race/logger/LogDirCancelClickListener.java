/*
 * Cancel button of the restart confirmation. Instead of ending the flow, it reopens the same
 * directory chooser, starting at the custom log directory if one is set and otherwise at the
 * resolved storage directory.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

import java.io.File;

final class LogDirCancelClickListener implements DialogInterface.OnClickListener
{
    final LogDirChangeCallback owner;

    LogDirCancelClickListener(final LogDirChangeCallback a)
    {owner = a;}

    public final void onClick(final DialogInterface dialog, final int which)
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
