/*
 * Passes the picked dialog item index unchanged to MapViewer.setMapMode, so the item order must
 * match the mode numbers.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class MapModeClickListener implements DialogInterface.OnClickListener {
		
		final MapViewer mapViewer;
		
		MapModeClickListener(MapViewer viewer) {
			this.mapViewer = viewer;
		}
		
    	public final void onClick(DialogInterface dialog, final int item) {
	    		mapViewer.setMapMode(item);
	    	}
	}
