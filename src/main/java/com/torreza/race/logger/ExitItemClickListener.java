/*
 * Puts the template tapped in the picker dialog into the exit text field; which is an index into
 * the array the dialog shows.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class ExitItemClickListener implements DialogInterface.OnClickListener {
    final ExitFieldPickerListener owner;
    final String[] items;

    ExitItemClickListener(ExitFieldPickerListener owner, String[] items) {
        this.owner = owner;
        this.items = items;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.owner.target.setText(this.items[which]);
    }
}
