/*
 * Applies a choice picked from a list dialog as the logging service's category.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class ArrayChoiceClickListener implements DialogInterface.OnClickListener {
    final GPS activity;
    final String[] choices;

    ArrayChoiceClickListener(GPS gps, String[] strArr) {
        this.activity = gps;
        this.choices = strArr;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // `which` is the tapped row and indexes choices, so the array must list items in the
        // dialog's order; with no service set, the choice is dropped.
        if (this.activity.gpsService != null) {
            this.activity.gpsService.setCategory(this.choices[which]);
        }
    }
}
