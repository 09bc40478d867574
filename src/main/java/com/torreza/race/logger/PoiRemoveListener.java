package com.torreza.race.logger;

import android.content.DialogInterface;

import java.io.IOException;

/**
 * Confirms a deletion: it removes the POI from its list, saves, and refreshes the shown lists. A
 * failed save is only logged.
 */
final class PoiRemoveListener implements DialogInterface.OnClickListener {
    final PoiActionListener owner;

    PoiRemoveListener(PoiActionListener owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.owner.poiList.remove(this.owner.poi);
        try {
            this.owner.owner.tabManager.gpsService.savePois();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.owner.owner.tabManager.refreshLists();
        this.owner.owner.tabManager.poiListAdapter.notifyDataSetChanged();
    }
}
