/*
 * Handles No in the delete confirmation by doing nothing, so the dialog closes and the POI stays
 * in its list.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class PoiDeleteCancelListener implements DialogInterface.OnClickListener {
    final PoiActionListener owner;

    PoiDeleteCancelListener(PoiActionListener owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
