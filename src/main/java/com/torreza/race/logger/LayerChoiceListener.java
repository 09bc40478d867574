/*
 * Maps multi-choice dialog rows to layer flags on mapViewer.service: row 0 sets the route, 1 main
 * POIs, 2 user POIs, 3 track POIs; any other index changes nothing.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class LayerChoiceListener implements android.content.DialogInterface.OnMultiChoiceClickListener {
	final MapViewer mapViewer;

	LayerChoiceListener(MapViewer mapviewer) {
		mapViewer = mapviewer;
	}

	public final void onClick(DialogInterface dialoginterface, int i, boolean flag) {
		if (i == 0) {
			mapViewer.service.routeVisible = flag;
		} else if (i == 1) {
			mapViewer.service.showMainPois = flag;
		} else if (i == 2) {
			mapViewer.service.showUserPois = flag;
		} else if (i == 3) {
			mapViewer.service.showTrackPois = flag;
		}
	}
}
