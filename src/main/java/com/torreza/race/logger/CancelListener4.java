/*
 * Dialog button handler with an empty onClick: choosing that button changes no state, and the
 * dialog closes through the platform's default button handling.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class CancelListener4 implements DialogInterface.OnClickListener {
        final MapViewerOfflineNew mapViewer;

		CancelListener4(final MapViewerOfflineNew mapViewer) {
			this.mapViewer = mapViewer;
		}

		@Override
        public final void onClick(final DialogInterface dialog, final int which) {
            // do nothing
        }
}
