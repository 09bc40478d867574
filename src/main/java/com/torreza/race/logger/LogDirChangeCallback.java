/*
 * Receives the directory picked in the chooser, confirms it with a toast and asks whether to
 * restart. Restart hands the chosen file to RestartClickListener. Cancel, whether by button or by
 * a dialog cancel, reopens the chooser held in the dialog field.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;

import com.torreza.DebugLog;
import com.torreza.FileChooser;
import com.torreza.FileSelectListener;
import com.torreza.ToastMode;

import java.io.File;

final class LogDirChangeCallback implements FileSelectListener
{
    final LogDirClickListener owner;
    /**
     * This is the chooser that produced the selection; the cancel listeners reuse it to browse
     * again.
     */
    final FileChooser dialog;

    LogDirChangeCallback(final LogDirClickListener a, final FileChooser dir)
    {
        owner = a;
        dialog = dir;
    }

    @Override
    public final void onFileSelected(final File f)
    {
        DebugLog.showToast(owner.gps, "FileDirPreference", owner.gps.getString(R.string.selected_, f.getPath()), ToastMode.always, true);

        final AlertDialog.Builder builder = new AlertDialog.Builder(owner.gps);
        builder.setTitle(R.string.restart_);
        builder.setMessage(owner.gps.getString(R.string.a_restart_is_necessary_to_apply_this_change_logging_will_be_stopped_the_new_path_will_be_, f.getPath()));
        builder.setPositiveButton(R.string.restart, new RestartClickListener(this, f));
        builder.setNegativeButton(R.string.cancel, new LogDirCancelClickListener(this));
        builder.setOnCancelListener(new LogDirCancelListener(this));
        // The dialog is not cancelable, so the back key cannot dismiss it and a choice between
        // restart and cancel is required.
        builder.setCancelable(false);
        builder.show();
    }
}
