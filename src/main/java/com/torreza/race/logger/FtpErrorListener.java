/*
 * OK-button handler for the FTP error dialog in UniversalTask.handleResult; clicking it only
 * closes the dialog.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class FtpErrorListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    FtpErrorListener(UniversalTask task) {
        this.owner = task;
    }

    final UniversalTask owner;
}
