/*
 * Multi-choice dialog handler that copies each checkbox state onto a visibility flag in the map
 * viewer's gpsService.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class LayerChoiceListener2 implements DialogInterface.OnMultiChoiceClickListener {
        final MapViewerOfflineNew mapViewer;

		LayerChoiceListener2(final MapViewerOfflineNew mapViewer) {
			this.mapViewer = mapViewer;
		}

		@Override
        public final void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
        	// Index 0 is the route, 1 to 3 the second to fourth layers; any other index is
        	// ignored, so the dialog's item order must match.
        	if (which == 0) {
        		mapViewer.gpsService.routeVisible = isChecked;
        	} else if (which == 1) {
        		mapViewer.gpsService.secondLayerVisible = isChecked;
        	} else if (which == 2) {
        		mapViewer.gpsService.thirdLayerVisible = isChecked;
        	} else if (which == 3) {
        		mapViewer.gpsService.fourthLayerVisible = isChecked;
        	}
        }
}
