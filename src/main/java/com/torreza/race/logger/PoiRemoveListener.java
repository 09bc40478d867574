package com.torreza.race.logger;

import android.content.DialogInterface;

import java.io.IOException;

/**
 * Confirms a deletion: it removes the POI from its list, saves, and refreshes the shown lists. A
 * failed save is logged and the POI is put back into its list.
 */
final class PoiRemoveListener implements DialogInterface.OnClickListener {
    final PoiActionListener owner;

    PoiRemoveListener(PoiActionListener owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        int index = this.owner.poiList.indexOf(this.owner.poi);
        this.owner.poiList.remove(this.owner.poi);
        try {
            this.owner.owner.tabManager.gpsService.savePois();
        } catch (IOException e) {
            e.printStackTrace();
            if (index >= 0)
                this.owner.poiList.add(index, this.owner.poi);
        }
        this.owner.owner.tabManager.refreshLists();
        this.owner.owner.tabManager.poiListAdapter.notifyDataSetChanged();
    }
}
