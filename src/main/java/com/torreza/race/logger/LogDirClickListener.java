/*
 * Dialog button listener that opens a directory chooser for the log folder. A selection goes to
 * LogDirChangeCallback for confirmation, while the chooser's cancel listener,
 * LogDirSelectedCallback, posts a restart.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

import com.torreza.FileChooser;

import java.io.File;

final class LogDirClickListener implements DialogInterface.OnClickListener
{
    final GPS gps;

    LogDirClickListener(final GPS ref)
    {
        gps = ref;
    }

    public final void onClick(final DialogInterface dialog, final int i)
    {
        final FileChooser dirPicker = new FileChooser();
        // The chooser may select and create folders, and GPSLogs is passed to it as the
        // subdirectory name.
        dirPicker.allowSelect = true;
        dirPicker.allowCreate = true;
        dirPicker.subdirName = "GPSLogs";
        dirPicker.cancelListener = new LogDirSelectedCallback(this);
        dirPicker.fileListener = new LogDirChangeCallback(this, dirPicker);

        // Browsing starts at the custom log directory if one is set, otherwise at the resolved
        // storage directory.
        if ((Prefs.prefs_log_dir_new == null)
                || (Prefs.prefs_log_dir_new.equalsIgnoreCase("")))
        {
            final File sd = Prefs.resolveStorageDir(false);
            dirPicker.browse(sd.getPath(), gps);
        }
        else
        {dirPicker.browse(Prefs.prefs_log_dir_new, gps);}
    }
}
