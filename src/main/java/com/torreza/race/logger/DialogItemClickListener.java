/*
 * Passes the index of the clicked dialog item unchanged to mapViewer.handleDialogChoice, which
 * decides what each index means.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class DialogItemClickListener implements
		android.content.DialogInterface.OnClickListener {
	final MapViewer mapViewer;

	DialogItemClickListener(MapViewer mapviewer) {
		mapViewer = mapviewer;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		mapViewer.handleDialogChoice(i);
	}
}
