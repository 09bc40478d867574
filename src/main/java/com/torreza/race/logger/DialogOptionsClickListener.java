/*
 * Dialog button handler that replays a license result with five values fixed at construction.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class DialogOptionsClickListener implements DialogInterface.OnClickListener {
    final int fifth;
    final int fourth;
    final int first;
    final GPS activity;
    final int second;
    final int third;

    /**
     * The values are kept in constructor order and passed to postLicenseResult in that same order,
     * first to fifth; the fields are declared in a different order, which has no effect on this.
     */
    DialogOptionsClickListener(GPS gps, int i, int i2, int i3, int i4, int i5) {
        this.activity = gps;
        this.first = i;
        this.second = i2;
        this.third = i3;
        this.fourth = i4;
        this.fifth = i5;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.postLicenseResult(this.first, this.second, this.third, this.fourth, this.fifth);
    }
}
