/*
 * Copies each checkbox change from a multi-choice dialog into the viewer's gpsService display
 * flags: item 0 sets showTrack, 1 showWaypoints, 2 showMarkers and 3 showInfo.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

/**
 * Multiple choice
 * listener toggling the
 * display options of
 * the map viewer.
 */
final class LayerToggleListener implements DialogInterface.OnMultiChoiceClickListener {
	private final MapViewerV2 viewer;
	LayerToggleListener(final MapViewerV2 sv) {
		this.viewer = sv;
	}
	@Override
	public final void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
		// Indices above 3 change nothing.
		if (which == 0) {
			viewer.gpsService.showTrack = isChecked;
		} else if (which == 1) {
			viewer.gpsService.showWaypoints = isChecked;
		} else if (which == 2) {
			viewer.gpsService.showMarkers = isChecked;
		} else if (which == 3) {
			viewer.gpsService.showInfo = isChecked;
		}
	}
}
