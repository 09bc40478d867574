/*
 * Builds and shows the long-tap menu over the map viewer with three items (mark, address,
 * weather), whose choice LongTapItemListener handles. run creates a dialog, so it has to execute
 * on the UI thread.
 */
package com.torreza.race.logger;

import com.torreza.DebugLog;

final class LongTapRunnable implements Runnable {
    final MapViewerOfflineNew mapViewer;

    LongTapRunnable(MapViewerOfflineNew viewer) {
        mapViewer = viewer;
    }

    public final void run() {
    	
    	DebugLog.logDebug(mapViewer.logTag, "longtap_runnable");
    	
        CharSequence items[] = {
                mapViewer.getString(R.string.Mark), mapViewer.getString(R.string.GetAddress), mapViewer.getString(R.string.GetWeather)
        };
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mapViewer);
        builder.setItems(items, new LongTapItemListener(this));
        android.app.AlertDialog alertdialog = builder.create();
        alertdialog.show();
    }
}
