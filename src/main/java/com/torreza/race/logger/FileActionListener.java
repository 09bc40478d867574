/*
 * Runs one chosen action on the track selected in FileSelect's list. onClick strips known
 * extensions from the selected file to get a base name and builds the .kml, .gpx, .csv and .nmea
 * siblings, with .txt standing in for a missing .nmea. It then compares `which` against the stored
 * ids to open, export, convert, overlay, view, chart, share, move, rename or delete. Dialog steps
 * go to small listener classes that keep this object as owner and reach back through fileSelect,
 * whose gpsService holds the track that readTrack loads and the writers read.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torreza.DebugLog;
import com.torreza.FileProvider;
import com.torreza.race.charts.LineChartActivity;
import com.torreza.race.charts.XYChartBuilder;
import com.torreza.storage.SafFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class FileActionListener implements DialogInterface.OnClickListener {

	final FileSelect fileSelect;

	/**
	 * Each id is matched against the `which` index that onClick receives, so the ids decide which
	 * action a dialog row runs.
	 */
	final int openId;
	final int exportId;
	final int convertId;
	final int liveId;
	final int overlayId;
	final int viewId;
	final int earthId;
	final int chartId;
	final int segmentId;
	final int trackViewerId;
	final int formatId;
	final int shareId;
	final int quickShareId;
	final int moveId;
	final int renameId;
	final int renameFolderId;
	final int deleteId;

	FileActionListener(FileSelect fileSelect, int index0, int index1, int index2, int index3, int index4, int index6, int index7,
			int index8, int index9, int index10, int index11, int index12, int index13, int index14, int index15, int index16) {
		this.fileSelect = fileSelect;

		this.openId = index0;
		this.exportId = index1;
		this.convertId = index2;
		this.liveId = index3;
		this.overlayId = index4;
		// viewId is not taken from the constructor; it is always 0, and the parameter list has no
		// index5.
		this.viewId = 0;
		this.earthId = index6;
		this.chartId = index7;
		this.segmentId = index8;
		this.trackViewerId = index9;
		this.formatId = index10;
		this.shareId = index11;
		this.quickShareId = index12;
		this.moveId = index13;
		this.renameId = index14;
		this.renameFolderId = index15;
		this.deleteId = index16;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// replace strips each extension wherever it occurs and keeps the directory, e.g.
		// "/x/Run1.bt.gpx" becomes "/x/Run1.bt"; every sibling file below is rebuilt from that.
		String name = FileSelect.trackFiles[fileSelect.selectedIndex].toString().replace(
				".kml", "").replace(".txt", "").replace(".nmea", "").replace(".gpx", "").replace(
				".csv", "");
		String kmlName = name + ".kml";
		String txtName = name + ".txt";
		String nmeaName = name + ".nmea";
		String gpxName = name + ".gpx";
		String csvName = name + ".csv";

		File fileKmlSel = new File(kmlName);
		File fileKmlcomp = new File(kmlName);
		File txtFile = new File(txtName);
		File nmeaFile = new File(nmeaName);
		// A log saved as .txt stands in for the .nmea file, so later checks on nmeaFile see either
		// one.
		if (!nmeaFile.exists()) {
			nmeaFile = txtFile;
		}
		File gpxFile = new File(gpxName);
		File csvFile = new File(csvName);
		// Open/export, convert, and live-to-delete are three separate if chains, so a `which`
		// equal to ids in more than one chain runs each matching branch.
		if (which == openId) {
			// open SAF
			Intent docOpenIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			docOpenIntent.addCategory(Intent.CATEGORY_OPENABLE);
			docOpenIntent.setType("*/*");
			// The picked document returns through fileSelect's activity result under request code
			// 112.
			fileSelect.startActivityForResult(docOpenIntent, 112);
		} else if (which == exportId) {
			// The row order here sets the index that ExportFormatListener receives: 0 KML, 1 GPX,
			// 2 CSV, 3 NMEA.
			List<String> extensions = new ArrayList<String>();

			extensions.add("KML");
			extensions.add("GPX");
			extensions.add("CSV");
			extensions.add("NMEA");

			AlertDialog.Builder builder = new AlertDialog.Builder(
					fileSelect);
			builder.setTitle("Export");
			builder.setItems(extensions.toArray(new CharSequence[extensions.size()]),
					new ExportFormatListener(this, name, fileKmlcomp,
							kmlName, gpxFile, csvFile, nmeaFile));
			builder.show();
		}
		// Convert runs twice, once for the plain name and once with ".bt". For each variant that
		// has any track file it writes the missing KML, GPX and CSV; NMEA is never created.
		if (which == convertId) {
			try {
				String extFlag = "";
				Boolean isBt = false;
				for (int flag = 0; flag < 2; flag++) {
					if (flag == 1) {
						extFlag = ".bt";
						isBt = true;
					}
					SafFile kmldestFile = new SafFile(
							name + extFlag + ".kml");
					SafFile gpxdestFile = new SafFile(
							name + extFlag + ".gpx");
					SafFile txtdestFile = new SafFile(
							name + extFlag + ".txt");
					SafFile nmeadestFile = new SafFile(
							name + extFlag + ".nmea");
					// As above, an existing .txt log counts as the NMEA source.
					if (!nmeadestFile.exists()) {
						nmeadestFile = txtdestFile;
					}
					SafFile csvdestFile = new SafFile(
							name + extFlag + ".csv");
					// A variant with no file at all is skipped, e.g. a track without a .bt copy is
					// only converted on pass 0.
					if (kmldestFile.exists() || gpxdestFile.exists() || csvdestFile.exists() || nmeadestFile.exists()) {
						// readTrack always gets the .kml path with the extra true argument; the
						// writers below read gpsService's track fields, so this load must come
						// first.
						fileSelect.gpsService.readTrack(kmldestFile.getPath(), true);
						if (!kmldestFile.exists()) {
							// isBt is passed as false on pass 0 and as true on pass 1.
							fileSelect.gpsService.writeKml(fileSelect.gpsService.trackPositions,
									fileSelect.gpsService.waypointPositions,
									kmldestFile.getPath(),
									fileSelect.gpsService.trackName,
									fileSelect.gpsService.trackNumber + "",
									fileSelect.gpsService.pointCount + "",
									fileSelect.gpsService.totalDistance + "",
									fileSelect.gpsService.trackInfo + "",
									fileSelect.gpsService.maxSpeed + "",
									fileSelect.gpsService.averageSpeed + "",
									fileSelect.gpsService.description,
									fileSelect.gpsService.activity,
									fileSelect.gpsService.location,
									fileSelect.gpsService.device,
									fileSelect.gpsService.creator,
									fileSelect.gpsService.notes,
									fileSelect.gpsService.comment, isBt,
									fileSelect.gpsService.unitSystem);
						}
						if (!gpxdestFile.exists()) {
							fileSelect.gpsService.writeGpx(fileSelect.gpsService.trackPositions,
									fileSelect.gpsService.waypointPositions,
									gpxdestFile.getPath(),
									fileSelect.gpsService.trackName,
									fileSelect.gpsService.trackNumber + "",
									fileSelect.gpsService.pointCount + "",
									fileSelect.gpsService.totalDistance + "",
									fileSelect.gpsService.trackInfo + "",
									fileSelect.gpsService.maxSpeed + "",
									fileSelect.gpsService.averageSpeed + "",
									fileSelect.gpsService.description,
									fileSelect.gpsService.activity,
									fileSelect.gpsService.location,
									fileSelect.gpsService.device,
									fileSelect.gpsService.creator,
									fileSelect.gpsService.notes,
									fileSelect.gpsService.comment,
									fileSelect.gpsService.unitSystem);
						}
						if (!csvdestFile.exists()) {
							fileSelect.gpsService.writeCsv(fileSelect.gpsService.trackPositions,
									fileSelect.gpsService.waypointPositions,
									csvdestFile.getPath());
						}
					}
				}
				// The success dialog appears only after both passes finish without an exception;
				// its OK refreshes the list so the new files show.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						fileSelect);
				builder.setTitle("Convert");
				builder.setMessage("Converted and created missing formats!");
				builder.setPositiveButton(R.string.ok,
						new RefreshListener(this));
				builder.show();
			} catch (Exception e) {
				// An exception ends the loop early; files written before it stay, and this
				// dialog's OK does not refresh the list.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						fileSelect);
				builder.setTitle("Error");
				builder.setMessage("Failed to convert and create missing formats!");
				builder.setPositiveButton(R.string.ok,
						new ConvertErrorListener(this));
				builder.show();
			}
		}
		if (which == liveId) {
			AppConfig.showGenPoisDialog(fileSelect, name,
					fileSelect.handler,
					new ReturnToLiveListener(this));
		} else if (which == overlayId) {
			// KML is preferred over GPX as the overlay source; with neither, the action stops
			// before touching the overlay folder.
			File kmlOverlaySrc = null;
			if (fileKmlcomp.exists()) {
				kmlOverlaySrc = fileKmlcomp;
			} else if (gpxFile.exists()) {
				kmlOverlaySrc = gpxFile;
			}
			if (kmlOverlaySrc == null) {
				fileSelect.gpsService.showMessage("Overlay needs a KML or GPX file");
				return;
			}
			// toggle kmlOverlay
			File userpoisDir = Prefs.getStorageDir();
			// Overlays live as copies inside UserPOIs under the storage dir; mkdirs creates the
			// folder on first use.
			File overlaysdir = new File(userpoisDir.getPath(),
					"UserPOIs");
			if (!overlaysdir.exists()) {
				overlaysdir.mkdirs();
				DebugLog.logDebug(FileSelect.LOG_TAG, "directory_UserPOI created");
			} else {
				DebugLog.logDebug(FileSelect.LOG_TAG, "directory_UserPOI exists");
			}
			File overlay = new File(overlaysdir,
					kmlOverlaySrc.getName());
			// A same-named copy in UserPOIs is the on/off state: an existing copy is removed,
			// otherwise the track is copied in.
			if (overlay.exists()) {
				overlay.delete();
				fileSelect.gpsService
						.showMessage("Overlay deactivated");
			} else {
				// copy track to active overlay folder
				try {
					// On IOException the trace is printed, the overlay stays off and nothing is
					// reloaded.
					com.google.common.io.Files.copy(
							kmlOverlaySrc, overlay);
				} catch (IOException e) {
					e.printStackTrace();
					// Deleting removes any partial copy, so the next tap does not treat the
					// overlay as active.
					overlay.delete();
					fileSelect.gpsService.showMessage("Overlay activation failed");
					return;
				}
				fileSelect.gpsService.showMessage(
						"Overlay activated");
			}

			// overlayName is set only while loadOverlays and the preference reload run, and is
			// cleared afterwards.
			fileSelect.gpsService.overlayName = overlay.getName();
			fileSelect.gpsService.loadOverlays(
					overlaysdir);

			Prefs.loadPreferences();

			fileSelect.gpsService.overlayName = null;
		} else if (which == viewId) {
			Intent i = new Intent(fileSelect, FileSelect.class);
			Bundle extras = new Bundle();
			// The map view's source priority is KML, then GPX, CSV, then NMEA or .txt; a negative
			// selectedIndex asks for the live track instead.
			if (fileSelect.selectedIndex < 0) {
				extras.putString("KMLPath", "live");
			} else if (fileKmlcomp.exists()) {
				extras.putString("KMLPath", fileKmlcomp.getPath());
			} else if (gpxFile.exists()) {
				extras.putString("KMLPath", gpxFile.getPath());
			} else if (csvFile.exists()) {
				extras.putString("KMLPath", csvFile.getPath());
			} else if (nmeaFile.exists()) {
				extras.putString("KMLPath", nmeaFile.getPath());
			}
			i.putExtras(extras);

			// Names containing this text, ignoring case, get an info dialog, and FileSelect stays
			// open.
			if (AppConfig.containsIgnoreCase(name, "merge allow them now")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						fileSelect);
				builder.setTitle("Merged");
				builder.setMessage(R.string.merge_files_cannot_be_viewed_within_ugl);
				builder.setPositiveButton(R.string.ok,
						new MergedDismissListener(this));
				builder.show();
			} else if (fileKmlcomp.exists() || gpxFile.exists() || csvFile.exists()
					|| nmeaFile.exists()) {
				// selectedIndex goes back as the result code together with the KMLPath extra, and
				// FileSelect closes.
				fileSelect.setResult(fileSelect.selectedIndex, i);
				fileSelect.finish();
			} else {
				// Reached when none of the four files exists, so no KMLPath extra was set.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						fileSelect);
				builder.setTitle("NMEA");
				builder.setMessage(fileSelect.getString(
						R.string._is_a_nmea_log_currently_only_kml_gpx_is_supported_for_map_view_,
						name));
				builder.setPositiveButton(R.string.ok,
						new NmeaDismissListener(this));
				builder.show();
			}
		} else if (which == earthId) {
			// These reassignments build a fallback chain into nmeaFile: KML if present, else GPX,
			// else the NMEA or .txt log; e.g. with only GPX present, nmeaFile becomes gpxFile.
			if (fileKmlcomp.exists()) {
				gpxFile = fileKmlcomp;
			}
			if (gpxFile.exists()) {
				nmeaFile = gpxFile;
			}
			// If Earth is not installed, this action does nothing.
			if (AppConfig.isEarthInstalled(fileSelect)) {
				// Launch Google Earth Intent
				Intent EarthIntent = new Intent(
						Intent.ACTION_VIEW);
				// flagM picks a FileProvider content URI under the authority creatorName +
				// ".Files" instead of a plain file URI.
				EarthIntent.setDataAndType(AppConfig.flagM ? //
						FileProvider.buildUri(AppConfig.creatorName + ".Files", nmeaFile)
						: Uri.fromFile(nmeaFile),
						"application/vnd.google-earth.kml+xml");
				EarthIntent.putExtra(
						"com.google.earth.EXTRA.tour_feature_id", "track");
				fileSelect.startActivity(EarthIntent);
			}
		} else if (which == chartId) {
			Intent i;
			// XYChartBuilder opens normally; LineChartActivity opens only when debug logging is
			// enabled.
			if (!DebugLog.isDebugEnabled()) {
				i = new Intent(fileSelect, XYChartBuilder.class);
			} else {
				i = new Intent(fileSelect, LineChartActivity.class);
			}
			Bundle extras = new Bundle();
			// Charts and segments prefer GPX, then CSV, KML and NMEA, unlike the KML-first order
			// of the map view.
			if (fileSelect.selectedIndex < 0) {
				extras.putString("KMLPath", "live");
			} else if (gpxFile.exists()) {
				extras.putString("KMLPath", gpxFile.getPath());
			} else if (csvFile.exists()) {
				extras.putString("KMLPath", csvFile.getPath());
			} else if (fileKmlcomp.exists()) {
				extras.putString("KMLPath", fileKmlcomp.getPath());
			} else if (nmeaFile.exists()) {
				extras.putString("KMLPath", nmeaFile.getPath());
			}
			i.putExtras(extras);
			fileSelect.startActivity(i);
		} else if (which == segmentId) {
			Intent i = new Intent(fileSelect, SegmentSummary.class);
			Bundle extras = new Bundle();
			if (fileSelect.selectedIndex < 0) {
				extras.putString("KMLPath", "live");
			} else if (gpxFile.exists()) {
				extras.putString("KMLPath", gpxFile.getPath());
			} else if (csvFile.exists()) {
				extras.putString("KMLPath", csvFile.getPath());
			} else if (fileKmlcomp.exists()) {
				extras.putString("KMLPath", fileKmlcomp.getPath());
			} else if (nmeaFile.exists()) {
				extras.putString("KMLPath", nmeaFile.getPath());
			}
			i.putExtras(extras);
			// The segment summary answers through fileSelect's activity result under request code
			// 10003.
			fileSelect.startActivityForResult(i,
					10003);
		} else if (which == trackViewerId) {
			// Same chaining as for Earth, one step longer: nmeaFile ends up as KML, else GPX, else
			// CSV, else the NMEA or .txt log.
			if (fileKmlcomp.exists()) {
				gpxFile = fileKmlcomp;
			}
			if (gpxFile.exists()) {
				csvFile = gpxFile;
			}
			if (csvFile.exists()) {
				nmeaFile = csvFile;
			}
			// Launch GPS Track View Intent
			Intent trackViewIntent = new Intent();
			trackViewIntent
					.setComponent(new ComponentName(
							"com.torreza.gpstrackviewer",
							"com.torreza.gpstrackviewer.GPSTrackViewer"));
			trackViewIntent.setData(AppConfig.flagM ? //
					FileProvider.buildUri(AppConfig.creatorName + ".Files", nmeaFile)
					: Uri.fromFile(nmeaFile));
			trackViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			fileSelect.startActivity(trackViewIntent);
		} else if (which == formatId) {
			// prefs_file_type_order decides how the format is picked: 0 asks the user, 1 and 2
			// fall back along a chain, and any other value opens the KML directly.
			if (Prefs.prefs_file_type_order == 0) {
				// let user select which format to be opened
				List<String> listFormats = new ArrayList<String>();

				if (fileKmlcomp.exists())
					listFormats.add("KML");
				if (gpxFile.exists())
					listFormats.add("GPX");
				if (nmeaFile.exists())
					listFormats.add("NMEA");
				if (csvFile.exists())
					listFormats.add("CSV");

				// With exactly one format present, each later check overrides the start value, so
				// that one file is opened; e.g. with only CSV present: start KML, no GPX, no NMEA,
				// then CSV.
				if (listFormats.size() == 1) {
					File choosenFile = fileKmlcomp;
					if (gpxFile.exists()) {
						choosenFile = gpxFile;
					}
					if (nmeaFile.exists()) {
						choosenFile = nmeaFile;
					} else if (csvFile.exists()) {
						choosenFile = csvFile;
					}
					fileSelect.openFile(choosenFile);
				} else {
					// Any other count, none or several, shows a chooser; FormatChoiceListener
					// receives the row names and all four files.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							fileSelect);
					builder.setTitle("Select format");
					builder.setItems(listFormats.toArray(new String[listFormats
							.size()]), new FormatChoiceListener(
							this, fileKmlcomp, listFormats,
							gpxFile, nmeaFile, csvFile));
					builder.create().show();
				}
			} else if (Prefs.prefs_file_type_order == 1) {
				// KML first, then GPX, NMEA, CSV
				if (fileKmlcomp.exists()) {
					// The chain ends in csvFile as KML, else GPX, else NMEA or .txt, else the CSV
					// itself, which is opened whether or not it exists.
					gpxFile = fileKmlcomp;
				}
				if (gpxFile.exists()) {
					nmeaFile = gpxFile;
				}
				if (nmeaFile.exists()) {
					csvFile = nmeaFile;
				}
				fileSelect.openFile(csvFile);
			} else if (Prefs.prefs_file_type_order == 2) {
				// GPX
				if (gpxFile.exists()) {
					// Same chain with GPX first: GPX, else KML, else NMEA or .txt, else CSV.
					fileKmlcomp = gpxFile;
				}
				if (fileKmlcomp.exists()) {
					nmeaFile = fileKmlcomp;
				}
				if (nmeaFile.exists()) {
					csvFile = nmeaFile;
				}
				fileSelect.openFile(csvFile);
			} else {
				// KML
				csvFile = fileKmlcomp;
				fileSelect.openFile(csvFile);
			}
		} else if (which == shareId) {
			fileSelect.showSendDialog(fileSelect, fileSelect.gpsService,
					name);
		} else if (which == quickShareId) {
			// KML wins over GPX, and the two boolean arguments are swapped between the two cases;
			// any other format gets an error dialog.
			if (fileKmlcomp.exists()) {
				fileSelect.sendTrack(false, true, fileSelect.gpsService, name);
			} else if (gpxFile.exists()) {
				fileSelect.sendTrack(true, false, fileSelect.gpsService, name);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						fileSelect);
				builder.setTitle("Error");
				builder.setMessage("Quick Share only works with KML or GPX files.");
				builder.setPositiveButton(R.string.ok,
						new NoOpClickListener(this));
				builder.show();
			}
		} else if (which == moveId) {
			ArrayList<CharSequence> folders = new ArrayList<CharSequence>();
			// add root on top
			folders.add(Prefs.getStorageDir().getName());

			// Row 0 is the storage root, so each subdirectory's row index is one more than its
			// position in FileSelect.subDirectories.
			for (File fol : FileSelect.subDirectories) {
				folders.add(fol.getName());
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(
					fileSelect);
			builder.setTitle(R.string.move_to);
			builder.setItems(folders.toArray(new CharSequence[folders.size()]),
					new MoveFileClickListener(this, name));
			builder.create().show();
		} else if (which == renameId) {
			// Unlike name, pattern holds only the file name without its directory, e.g.
			// "/x/Run1.kml" gives "Run1".
			String pattern = fileKmlSel.getName().replace(".kml", "").replace(".txt", "").replace(
					".nmea", "").replace(".gpx", "").replace(".csv", "");
			AppConfig.showRenameDialog(fileSelect, fileSelect.gpsService,
					name, new RenameListener(this, pattern));
		} else if (which == renameFolderId) {
			String pattern = fileKmlSel.getName().replace(".kml", "").replace(".txt", "").replace(
					".nmea", "").replace(".gpx", "").replace(".csv", "");
			// The folder dialog gets the name of the directory holding the track, plus the pattern
			// behind the "#FN#" prefix.
			File parent = new File(fileKmlSel.getParent());
			String folName = parent.getName();
			String addPrefix = "#FN#" + pattern;
			AppConfig.showStartDialogWithName(fileSelect,
					fileSelect.gpsService, addPrefix, folName);
		} else if (which == deleteId) {
			// delete, with or without bt
			AlertDialog.Builder builder = new AlertDialog.Builder(fileSelect);
			builder.setTitle(R.string.delete_track_);
			builder.setMessage(fileSelect.getString(R.string.do_you_really_want_to_delete_Track, name));
			// Only Yes deletes; that listener gets the base name with its directory and removes
			// both the plain files and the .bt files.
			builder.setPositiveButton(R.string.yes, new DeleteFilesListener(
							this, name));
			builder.setNegativeButton(R.string.no, new DeleteCancelListener(this));
			builder.show();
		}
	}

}
