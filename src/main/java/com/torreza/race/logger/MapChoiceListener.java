package com.torreza.race.logger;

import android.content.DialogInterface;

/**
 * Menu event listener for
 * choices related to the
 * map viewer component.
 */
final class MapChoiceListener implements DialogInterface.OnClickListener  {
	private final MapViewerV2 viewer;
	MapChoiceListener(final MapViewerV2 sv) {
		this.viewer = sv;
	}
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The dialog position is passed unchanged as the map mode.
		viewer.setMapMode(which);
	}
}
