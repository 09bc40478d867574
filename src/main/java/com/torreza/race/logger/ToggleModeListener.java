package com.torreza.race.logger;

import android.view.View;

/**
 * Cycles AppConfig.activePanel through 0 to 6, wrapping back to 0, then shows that panel.
 */
final class ToggleModeListener implements View.OnClickListener {
        final MapViewerOfflineNew mapViewer;

		ToggleModeListener(final MapViewerOfflineNew mapViewer) {
			this.mapViewer = mapViewer;
		}

		@Override
        public final void onClick(final View v) {
        	AppConfig.activePanel++;
        	if (AppConfig.activePanel >= 7) {
        		AppConfig.activePanel = 0;
        	}
        	mapViewer.showActivePanel();
        }
}
