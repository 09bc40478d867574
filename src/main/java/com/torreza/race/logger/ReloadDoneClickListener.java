/*
 * OK button handler for the reload report; its body is empty, so the button only closes the
 * dialog.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class ReloadDoneClickListener implements DialogInterface.OnClickListener {
    final ReloadDbClickListener parent;

    ReloadDoneClickListener(ReloadDbClickListener reloadListener) {
        this.parent = reloadListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
