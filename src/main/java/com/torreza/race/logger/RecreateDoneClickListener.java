/*
 * OK button handler for the recreate report; it does nothing, and AlertDialog closes itself after
 * the button press.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class RecreateDoneClickListener implements DialogInterface.OnClickListener {
    final RecreateDbClickListener parent;

    RecreateDoneClickListener(RecreateDbClickListener recreateListener) {
        this.parent = recreateListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
