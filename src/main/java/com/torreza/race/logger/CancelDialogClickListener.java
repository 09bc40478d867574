/*
 * Its onClick body is empty, so choosing this button has no effect beyond what the dialog itself
 * does on a click.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

// No-op dialog click listener

final class CancelDialogClickListener implements
		android.content.DialogInterface.OnClickListener {
	final MapViewer mapViewer;

	CancelDialogClickListener(MapViewer mapviewer) {
		mapViewer = mapviewer;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
	}
}
