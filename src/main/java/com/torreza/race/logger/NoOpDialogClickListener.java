/*
 * A dialog button handler with an empty onClick, for buttons that need no action of their own.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

// No-op dialog click listener

final class NoOpDialogClickListener implements
		android.content.DialogInterface.OnClickListener {
	final MapViewer mapViewer;

	NoOpDialogClickListener(MapViewer mapviewer) {
		mapViewer = mapviewer;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
	}
}
