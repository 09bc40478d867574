/*
 * "Later" button handler of the login-error dialog in UniversalTask.handleResult; clicking it only
 * closes the dialog.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class LoginCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    LoginCancelListener(UniversalTask task) {
        this.owner = task;
    }

    final UniversalTask owner;
}
