/*
 * Click handler that ignores every click and only keeps a reference to the viewer.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class NoOpClickListener3 implements
		android.content.DialogInterface.OnClickListener {
	final MapViewerOfflineNew mapViewer;

	NoOpClickListener3(MapViewerOfflineNew mapViewer) {
		this.mapViewer = mapViewer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
