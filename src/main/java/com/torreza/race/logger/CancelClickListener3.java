/*
 * Click handler that cancels the dialog passed to its constructor; Android's cancel also runs that
 * dialog's cancel and dismiss listeners.
 */
package com.torreza.race.logger;

import android.app.Dialog;
import android.view.View;

final class CancelClickListener3 implements android.view.View.OnClickListener {
    final Dialog dialog;
    CancelClickListener3(Dialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.cancel();
    }
}
