/*
 * Forwards change and invalidation notices from whatever it is registered on to the TrackAdapter
 * given at construction, so that adapter's own observers refresh too.
 */
package com.torreza.race.logger;

import android.database.DataSetObserver;

final class DataSetObserverAdapter extends DataSetObserver {
    final TrackAdapter owner;

    private DataSetObserverAdapter(TrackAdapter list) {
        this.owner = list;
    }

    // The byte argument only selects this constructor and is ignored.
    DataSetObserverAdapter(TrackAdapter list, byte unused) {
        this(list);
    }

    @Override
    public final void onChanged() {
        // The owner's notify call reaches every observer registered on that adapter.
        this.owner.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        this.owner.notifyDataSetInvalidated();
    }
}
