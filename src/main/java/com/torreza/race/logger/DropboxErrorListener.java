/*
 * OK-button handler for the Dropbox authorization dialog in UniversalTask.handleResult; clicking
 * it only closes the dialog.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class DropboxErrorListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    DropboxErrorListener(UniversalTask task) {
        this.owner = task;
    }

    final UniversalTask owner;
}
