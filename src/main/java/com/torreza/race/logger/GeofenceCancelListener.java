/*
 * Handles Cancel in the geofence dialog by doing nothing, so the dialog closes and none of the
 * edits are stored.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class GeofenceCancelListener implements DialogInterface.OnClickListener {
    final PoiActionListener owner;

    GeofenceCancelListener(PoiActionListener owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
