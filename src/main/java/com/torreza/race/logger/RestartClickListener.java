/*
 * Confirms a new log directory: it stores the directory's full path and folder name in Prefs,
 * saves them, then posts a restart to the UI handler.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

import java.io.File;

final class RestartClickListener implements DialogInterface.OnClickListener
{
    final LogDirChangeCallback owner;
    final File file;

    RestartClickListener(final LogDirChangeCallback a, final File f)
    {
        owner = a;
        file = f;
    }

    public final void onClick(final DialogInterface dialog, final int which)
    {
        Prefs.prefs_log_dir_new = file.getPath();
        Prefs.prefs_def_folder = file.getName();
        Prefs.savePreferences();

        // Posting puts off the restart until this click callback has returned and the dialog has
        // finished handling the press.
        final Runnable ra = new RestartRunnable(this);
        owner.owner.gps.uiHandler.post(ra);
    }
}
