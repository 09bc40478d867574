/*
 * Binds nothing. Returning true for every view tells SimpleAdapter the value is handled, so it
 * skips its default binding.
 */
package com.torreza.race.logger;

import android.view.View;
import android.widget.SimpleAdapter;

public final class NoOpViewBinder implements SimpleAdapter.ViewBinder {
    final TabPOILayerManager activity;

    public NoOpViewBinder(TabPOILayerManager activity) {
        this.activity = activity;
    }

    public final boolean setViewValue(View view, Object data, String textRepresentation) {
        return true;
    }
}
