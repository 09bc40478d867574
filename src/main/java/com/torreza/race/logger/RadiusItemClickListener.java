/*
 * Writes the radius tapped in the picker dialog into the radius field; which indexes the same
 * array the dialog lists.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class RadiusItemClickListener implements DialogInterface.OnClickListener {
    final RadiusPickerListener owner;
    final String[] items;

    RadiusItemClickListener(RadiusPickerListener owner, String[] items) {
        this.owner = owner;
        this.items = items;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.owner.target.setText(this.items[which]);
    }
}
