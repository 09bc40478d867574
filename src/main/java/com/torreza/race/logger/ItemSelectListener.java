/*
 * Forwards the index of the dialog item the user picked to the map viewer's handleMenuAction,
 * which decides what that index means.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class ItemSelectListener implements DialogInterface.OnClickListener {
        final MapViewerOfflineNew mapViewer;

		ItemSelectListener(final MapViewerOfflineNew mapViewer) {
			this.mapViewer = mapViewer;
		}

		@Override
        public final void onClick(final DialogInterface dialog, final int item) {
            mapViewer.handleMenuAction(item);  
        }
}
