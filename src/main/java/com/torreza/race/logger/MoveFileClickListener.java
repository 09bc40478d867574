/*
 * Moves one track's files into the folder picked from a list, then reloads the list and reports
 * the move.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class MoveFileClickListener implements DialogInterface.OnClickListener {
	final FileActionListener owner;

	final String folderPath;

	MoveFileClickListener(FileActionListener owner0, String folderPath0) {
		owner = owner0;
		folderPath = folderPath0;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Choice 0 is the storage root; choice n maps to subDirectories[n-1], so choice 2 uses the
		// second subfolder.
		if (which == 0) {
			FileSelect.moveTrackFiles(folderPath, Prefs.getStorageDir().getPath());
		} else {
			FileSelect.moveTrackFiles(folderPath, FileSelect.subDirectories[which -1].getPath());
		}
		owner.fileSelect.populateList();
		owner.fileSelect.gpsService.showMessage(owner.fileSelect.getString(R.string.file_has_been_moved));
		owner.fileSelect.listAdapter.notifyDataSetChanged();
	}
}
