package com.torreza.race.logger;

import android.view.View;

/*
 * Cycles AppConfig.infoMode through the values 0 to 6 and refreshes the viewer.
 */
final class ZoomCycleClickListener implements android.view.View.OnClickListener {
	final MapViewer mapViewer;

	ZoomCycleClickListener(MapViewer mapviewer) {
		mapViewer = mapviewer;
	}

	public final void onClick(View view) {
		// Wraps from 6 back to 0, and the display is refreshed after each change.
		AppConfig.infoMode++;
		if (AppConfig.infoMode >= 7) {
			AppConfig.infoMode = 0;
		}
		this.mapViewer.updateDisplay();
	}
}
