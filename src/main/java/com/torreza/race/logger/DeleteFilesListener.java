/*
 * Deletes every file of one track after the user confirms the delete dialog. For the base name and
 * its ".bt" variant it tries eleven suffixes each. Only files that exist are removed, through
 * SafFile.deleteWithFallback with fileSelect, and then the file list is rebuilt.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

import com.torreza.storage.SafFile;

final class DeleteFilesListener implements DialogInterface.OnClickListener {

	final FileActionListener owner;

	/**
	 * Base name with its directory and without an extension, as derived in FileActionListener.
	 */
	final String baseName;

	DeleteFilesListener(FileActionListener owner, String name) {
		this.owner = owner;

		this.baseName = name;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		// Pass 0 adds no infix and pass 1 adds ".bt", so 2 × 11 = 22 names are checked; e.g.
		// "/x/Run1" gives "/x/Run1.kml" first on pass 0 and "/x/Run1.bt.dp.csv" last on pass 1.
		String extFlagComp = "";
		// selected track can be with or without bt
		for (int flag = 0; flag < 2; flag++) {
			if (flag == 1) {
				extFlagComp = ".bt";
			}
			String kmlNameComp = baseName + extFlagComp + ".kml";
			String kmzNameComp = baseName + extFlagComp + ".kmz";
			String kmlNameCompC = baseName + extFlagComp + ".dp.kml";
			String kmzNameCompC = baseName + extFlagComp + ".dp.kmz";
			String txtNameComp = baseName + extFlagComp + ".txt";
			String zipNameComp = baseName + extFlagComp + ".zip";
			String nmeaNameComp = baseName + extFlagComp + ".nmea";
			String gpxNameComp = baseName + extFlagComp + ".gpx";
			String gpxNameCompC = baseName + extFlagComp + ".dp.gpx";
			String csvNameComp = baseName + extFlagComp + ".csv";
			String csvNameCompC = baseName + extFlagComp + ".dp.csv";

			// Each candidate is checked with exists first, so a missing format is skipped without
			// a delete attempt.
			SafFile fileKml = new SafFile(kmlNameComp);
			if (fileKml.exists()) {
				fileKml.deleteWithFallback(owner.fileSelect);
			}
			SafFile fileKmz = new SafFile(kmzNameComp);
			if (fileKmz.exists()) {
				fileKmz.deleteWithFallback(owner.fileSelect);
			}
			SafFile fileKmlC = new SafFile(kmlNameCompC);
			if (fileKmlC.exists()) {
				fileKmlC.deleteWithFallback(owner.fileSelect);
			}
			SafFile fileKmzC = new SafFile(kmzNameCompC);
			if (fileKmzC.exists()) {
				fileKmzC.deleteWithFallback(owner.fileSelect);
			}
			SafFile fileTxt = new SafFile(txtNameComp);
			if (fileTxt.exists()) {
				fileTxt.deleteWithFallback(owner.fileSelect);
			}
			SafFile fileZip = new SafFile(zipNameComp);
			if (fileZip.exists()) {
				fileZip.deleteWithFallback(owner.fileSelect);
			}
			SafFile fileNmea = new SafFile(nmeaNameComp);
			if (fileNmea.exists()) {
				fileNmea.deleteWithFallback(owner.fileSelect);
			}
			SafFile fileGpx = new SafFile(gpxNameComp);
			if (fileGpx.exists()) {
				fileGpx.deleteWithFallback(owner.fileSelect);
			}
			SafFile fileGpxC = new SafFile(gpxNameCompC);
			if (fileGpxC.exists()) {
				fileGpxC.deleteWithFallback(owner.fileSelect);
			}
			SafFile fileCsv = new SafFile(csvNameComp);
			if (fileCsv.exists()) {
				fileCsv.deleteWithFallback(owner.fileSelect);
			}
			SafFile fileCsvC = new SafFile(csvNameCompC);
			if (fileCsvC.exists()) {
				fileCsvC.deleteWithFallback(owner.fileSelect);
			}
		}
		// repopulate list
		owner.fileSelect.populateList();
		// notifyDataSetChanged comes after populateList so the adapter redraws from the rebuilt
		// list.
		owner.fileSelect.listAdapter.notifyDataSetChanged();
	}

}
