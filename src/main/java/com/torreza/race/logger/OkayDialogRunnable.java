/*
 * Runnable that shows an "Okay" dialog on the stored activity through AppHelper.showDialog. It
 * passes the stored code and attaches About click and cancel listeners that are built from this
 * runnable.
 */
package com.torreza.race.logger;

import android.app.Activity;

final class OkayDialogRunnable implements Runnable {

    final Activity activity;
    final int code;

    OkayDialogRunnable(Activity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void run() {
        AboutClickListener about = new AboutClickListener(this);
        AboutCancelListener cancel = new AboutCancelListener(this);

        AppHelper.showDialog(
                this.activity, null, null, null, "Okay", null,
                this.code, false, null, about,
                null, cancel);
    }
}
