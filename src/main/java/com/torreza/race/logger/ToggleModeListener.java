package com.torreza.race.logger;

import android.view.View;

/**
 * Cycles AppConfig.infoMode through 0 to 6, wrapping back to 0, then shows that panel.
 */
final class ToggleModeListener implements View.OnClickListener {
        final MapViewerOfflineNew mapViewer;

		ToggleModeListener(final MapViewerOfflineNew mapViewer) {
			this.mapViewer = mapViewer;
		}

		@Override
        public final void onClick(final View v) {
        	AppConfig.infoMode++;
        	if (AppConfig.infoMode >= 7) {
        		AppConfig.infoMode = 0;
        	}
        	mapViewer.showActivePanel();
        }
}
