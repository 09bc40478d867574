/*
 * Moves the files of every checked track row into the chosen folder, with the same mapping as the
 * single move: 0 is the storage root and n is subDirectories[n-1]. The list is rebuilt afterwards.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class MoveTracksClickListener implements DialogInterface.OnClickListener {
	final FileSelect fileSelect;

	MoveTracksClickListener(FileSelect fileSelect0) {
		fileSelect = fileSelect0;
	}

	public final void onClick(DialogInterface dialog, int which) {
		for (int i = 0; i < FileSelect.trackRows.size(); i++) {
			if (FileSelect.trackRows.get(i).get("check").equalsIgnoreCase("1")) {
				// Stripping the known extensions gives the base path shared by a track's files,
				// e.g. run1.gpx becomes run1.
				String folderName = FileSelect.trackFiles[i].toString().replace(".kml", "").replace(".txt", "").replace(".nmea", "").replace(".gpx", "").replace(".csv", "");
				if (which == 0) {
					FileSelect.moveTrackFiles(folderName, Prefs.getStorageDir().getPath());
				} else {
					FileSelect.moveTrackFiles(folderName, FileSelect.subDirectories[which -1].getPath());
				}
			}
		}
		fileSelect.populateList();
		fileSelect.gpsService.showMessage("File(s) have been moved");
		fileSelect.listAdapter.notifyDataSetChanged();
	}
}
