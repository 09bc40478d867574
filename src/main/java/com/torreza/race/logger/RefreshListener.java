/*
 * Handles OK after a successful convert: it rebuilds FileSelect's file list, then tells the
 * adapter to redraw so the newly written formats appear.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class RefreshListener implements DialogInterface.OnClickListener {

	final FileActionListener owner;

	RefreshListener(FileActionListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		// repopulate list
		owner.fileSelect.populateList();
		owner.fileSelect.listAdapter.notifyDataSetChanged();
	}

}
