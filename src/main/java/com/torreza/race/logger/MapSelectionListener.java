/*
 * Passes the picked index straight to the viewer as its map mode, so menu order has to match mode
 * numbers.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class MapSelectionListener implements DialogInterface.OnClickListener {

	final OfflineMapClickListener owner;
	
	MapSelectionListener(OfflineMapClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.mapViewer.setMapMode(which);
	}

}
