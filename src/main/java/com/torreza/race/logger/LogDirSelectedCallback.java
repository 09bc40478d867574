/*
 * Chooser callback that ignores the file it receives and posts a restart to the UI handler, so the
 * restart runs after the current callback returns.
 */
package com.torreza.race.logger;

import com.torreza.FileSelectListener;

import java.io.File;

final class LogDirSelectedCallback implements FileSelectListener
{
    final LogDirClickListener owner;

    LogDirSelectedCallback(final LogDirClickListener a)
    {owner = a;}

    @Override
    public final void onFileSelected(final File f)
    {
        final Runnable ra = new LogDirRestartRunnable(this);
        owner.gps.uiHandler.post(ra);
    }
}
