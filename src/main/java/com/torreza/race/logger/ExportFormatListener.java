/*
 * Handles the pick in the Export dialog built by FileActionListener, where indexes 0 to 3 are KML,
 * GPX, CSV and NMEA. A missing KML, GPX or CSV file is first generated from the track loaded into
 * gpsService, while NMEA is always the raw log. The chosen file is stored in
 * fileSelect.exportFile, and a system create-document picker is launched with that file's name so
 * the user chooses where the copy goes.
 */
package com.torreza.race.logger;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import java.io.File;

final class ExportFormatListener implements DialogInterface.OnClickListener {

	final FileActionListener owner;

	/**
	 * All files are built by FileActionListener from the same base name; nmeaFile may already be
	 * the .txt log when no .nmea exists.
	 */
	final String baseName;
	final File kmlFile;
	final String kmlPath;
	final File gpxFile;
	final File csvFile;
	final File nmeaFile;

	ExportFormatListener(FileActionListener owner, String name,
			File kmlFile, String kmlPath, File gpxFile, File csvFile, File nmeaFile) {
		this.owner = owner;

		this.baseName = name;
		this.kmlFile = kmlFile;
		this.kmlPath = kmlPath;
		this.gpxFile = gpxFile;
		this.csvFile = csvFile;
		this.nmeaFile = nmeaFile;
	}

	@Override
	public final void onClick(DialogInterface dialog, int selIndex) {
		// isBt is set only when ".bt." appears with a dot on each side of "bt".
		boolean isBt = false;
		if (baseName.contains(".bt."))
			isBt = true;

		// Any exception from reading, writing or launching lands in the catch below and is shown
		// as a toast; no picker opens then.
		try {
			if (selIndex == 0) {
				// kml export
				if (!kmlFile.exists()) {
					// The writer is fed from gpsService's track fields, so readTrack must run on
					// the .kml path first; a file that already exists is reused unchanged.
					owner.fileSelect.gpsService.readTrack(kmlPath);
					owner.fileSelect.gpsService
							.writeKml(owner.fileSelect.gpsService.trackPositions,
									owner.fileSelect.gpsService.waypointPositions,
									kmlFile.getPath(),
									owner.fileSelect.gpsService.trackName,
									owner.fileSelect.gpsService.trackNumber + "",
									owner.fileSelect.gpsService.pointCount + "",
									owner.fileSelect.gpsService.totalDistance + "",
									owner.fileSelect.gpsService.trackInfo + "",
									owner.fileSelect.gpsService.maxSpeed + "",
									owner.fileSelect.gpsService.averageSpeed + "",
									owner.fileSelect.gpsService.description,
									owner.fileSelect.gpsService.activity,
									owner.fileSelect.gpsService.location,
									owner.fileSelect.gpsService.device,
									owner.fileSelect.gpsService.creator,
									owner.fileSelect.gpsService.notes,
									owner.fileSelect.gpsService.comment, isBt,
									owner.fileSelect.gpsService.unitSystem);
				}
				owner.fileSelect.exportFile = kmlFile;
			} else if (selIndex == 1) {
				// gpx export
				if (!gpxFile.exists()) {
					owner.fileSelect.gpsService.readTrack(kmlPath);
					owner.fileSelect.gpsService
							.writeGpx(owner.fileSelect.gpsService.trackPositions,
									owner.fileSelect.gpsService.waypointPositions,
									gpxFile.getPath(),
									owner.fileSelect.gpsService.trackName,
									owner.fileSelect.gpsService.trackNumber + "",
									owner.fileSelect.gpsService.pointCount + "",
									owner.fileSelect.gpsService.totalDistance + "",
									owner.fileSelect.gpsService.trackInfo + "",
									owner.fileSelect.gpsService.maxSpeed + "",
									owner.fileSelect.gpsService.averageSpeed + "",
									owner.fileSelect.gpsService.description,
									owner.fileSelect.gpsService.activity,
									owner.fileSelect.gpsService.location,
									owner.fileSelect.gpsService.device,
									owner.fileSelect.gpsService.creator,
									owner.fileSelect.gpsService.notes,
									owner.fileSelect.gpsService.comment,
									owner.fileSelect.gpsService.unitSystem);
				}
				owner.fileSelect.exportFile = gpxFile;
			} else if (selIndex == 2) {
				// csv export
				if (!csvFile.exists()) {
					owner.fileSelect.gpsService.readTrack(kmlPath);
					// CSV gets only the points and waypoints, none of the track metadata.
					owner.fileSelect.gpsService
							.writeCsv(owner.fileSelect.gpsService.trackPositions,
									owner.fileSelect.gpsService.waypointPositions,
									csvFile.getPath());
				}
				owner.fileSelect.exportFile = csvFile;
			} else if (selIndex == 3) {
				// nmea export, the original log data
				owner.fileSelect.exportFile = nmeaFile;
			}

			// Any other index leaves exportFile as it was, so the picker is then titled with
			// whatever file was set before.
			Intent createSafDoc = new Intent(Intent.ACTION_CREATE_DOCUMENT);
			// only openeable file
			createSafDoc.addCategory(Intent.CATEGORY_OPENABLE);
			// every file
			createSafDoc.setType("*/*");
			// name with extension
			createSafDoc.putExtra(Intent.EXTRA_TITLE,
					owner.fileSelect.exportFile.getName());
			// The location the user picks comes back through fileSelect's activity result under
			// request code 113.
			owner.fileSelect.startActivityForResult(createSafDoc,
					113);
		} catch (Exception e) {
			// The toast takes its context from the dialog, which is cast to Dialog as AlertDialog
			// item clicks supply.
			Toast.makeText(((Dialog) dialog).getContext(),
					"Export failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

}
