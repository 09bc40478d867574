package com.torreza.race.logger;

import android.database.DataSetObserver;
import android.widget.BaseAdapter;

/**
 * Refreshes the position list whenever the status list is refreshed, so one notify from
 * GpsStatusUpdater updates both pages.
 */
final class LocationListObserver extends DataSetObserver {
    final BaseAdapter adapter;

    LocationListObserver(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        adapter.notifyDataSetChanged();
    }
}
