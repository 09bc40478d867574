/*
 * Captures an activity result so it can be delivered later: the constructor stores the request
 * code, result code and intent, and run() passes all three unchanged to the map viewer's
 * onActivityResult.
 */
package com.torreza.race.logger;

import android.content.Intent;

final class ActivityResultRunnable3 implements Runnable {
        final MapViewerOfflineNew mapViewer;
        final int requestCode;
        final int resultCode;
        final Intent data;

		ActivityResultRunnable3(final MapViewerOfflineNew mapViewer, 
				final int requestCode, final int resultCode, final Intent data) {
			this.mapViewer = mapViewer;
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}

		@Override
        public final void run() {
            mapViewer.onActivityResult(requestCode, resultCode, data);
        }
}
