/*
 * Copies the template tapped in the picker dialog into the enter text field; which indexes the
 * same array the dialog lists.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class EnterItemClickListener implements DialogInterface.OnClickListener {
    final EnterFieldPickerListener owner;
    final String[] items;

    EnterItemClickListener(EnterFieldPickerListener owner, String[] items) {
        this.owner = owner;
        this.items = items;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.owner.target.setText(this.items[which]);
    }
}
