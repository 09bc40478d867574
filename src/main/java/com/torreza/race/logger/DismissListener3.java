/*
 * Dialog dismiss listener that holds no state of its own. It requires AppConfig.currentDialogTask
 * to be set by the time the dialog closes.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

/**
 * Any dismissal, however triggered, stops AppConfig.currentDialogTask.
 */
final class DismissListener3 implements DialogInterface.OnDismissListener {
    DismissListener3() {
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        AppConfig.currentDialogTask.stop();
    }

}
