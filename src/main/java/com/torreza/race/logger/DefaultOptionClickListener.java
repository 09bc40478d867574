/*
 * Dialog button handler that posts a license result with the fixed values 1, 0, 0, 1, 0 to the
 * activity, whichever button fired.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class DefaultOptionClickListener implements DialogInterface.OnClickListener {
    final GPS activity;

    DefaultOptionClickListener(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.postLicenseResult(1, 0, 0, 1, 0);
    }
}
