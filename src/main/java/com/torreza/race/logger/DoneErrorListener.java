/*
 * OK-button handler for the "Done SE" error dialog in UniversalTask.handleResult; clicking it only
 * closes the dialog.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class DoneErrorListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    DoneErrorListener(UniversalTask task) {
        this.owner = task;
    }

    final UniversalTask owner;
}
