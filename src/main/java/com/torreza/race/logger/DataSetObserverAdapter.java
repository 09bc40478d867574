package com.torreza.race.logger;

import android.database.DataSetObserver;

/**
 * Passes each change and invalidation notice it receives on to owner, so the owner's own observers
 * see them.
 */
final class DataSetObserverAdapter extends DataSetObserver {
    final HeaderListAdapter2 owner;

    private DataSetObserverAdapter(HeaderListAdapter2 list) {
        this.owner = list;
    }

    // The byte argument only selects this constructor and is ignored.
    DataSetObserverAdapter(HeaderListAdapter2 list, byte unused) {
        this(list);
    }

    @Override
    public final void onChanged() {
        this.owner.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        this.owner.notifyDataSetInvalidated();
    }
}
