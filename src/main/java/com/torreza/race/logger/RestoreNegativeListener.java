/*
 * Button handler for the cancel button of the restore confirmation dialog; the dialog dismisses
 * itself, and the empty body requests nothing.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class RestoreNegativeListener
        implements
        DialogInterface.OnClickListener {
    public void onClick(
            DialogInterface dialog,
            int whichButton) {

    }

    RestoreNegativeListener(RestoreClickListener restoreClickListener) {
        owner = restoreClickListener;
    }

    final RestoreClickListener owner;
}
