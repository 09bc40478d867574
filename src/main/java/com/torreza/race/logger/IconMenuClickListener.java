/*
 * Turns the dialog's clicked row position into the menu item id stored for it and passes that id,
 * with a null dialog, to the adapter's click listener, which must already be set.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class IconMenuClickListener implements DialogInterface.OnClickListener {
    final IconMenuAdapter owner;

    IconMenuClickListener(IconMenuAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int itemId = owner.iconIdByPosition.get(which);

        owner.itemClickListener.onClick(null, itemId);
    }
}
