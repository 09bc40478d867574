/*
 * Handles OK on the notice that only main and track POIs can be deleted; nothing else happens
 * besides the dialog closing.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class PoiNoticeListener implements DialogInterface.OnClickListener {
    final PoiActionListener owner;

    PoiNoticeListener(PoiActionListener owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
