/*
 * Runs when the restore confirmation dialog is cancelled by the back key or an outside touch; its
 * empty body requests no restore.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class RestoreCancelListener
        implements
        DialogInterface.OnCancelListener {
    public void onCancel(
            DialogInterface dialog) {

    }

    RestoreCancelListener(RestoreClickListener restoreClickListener) {
        owner = restoreClickListener;
    }

    final RestoreClickListener owner;
}
