/*
 * For the track at stats.selectedPosition, strips the .kml, .txt and .gpx extensions from its path
 * and builds the three sibling file paths. It then runs the chosen action. View returns a map file
 * path as the activity result, share opens a chooser, and delete passes the base path to the GPS
 * service. The edit, map, export and save items do nothing.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

// actions for the selected track
final class TrackActionListener implements DialogInterface.OnClickListener {
  final CatStats_obsolete stats;
  /**
   * Item positions in the dialog list: view 0, share 1, edit 2, export 3, save 4, map 5, delete 6;
   * reordering the list means changing these.
   */
  final int actionView = 0, actionShare = 1, actionEdit = 2, actionMap = 5,
        actionExport = 3, actionDelete = 6, actionSave = 4;
  TrackActionListener(CatStats_obsolete stats) {
    this.stats = stats;
  }

  @Override
  public final void onClick(DialogInterface dialog, int whichItem) {
    String filePathBase = CatStats_obsolete.trackFiles[stats.selectedPosition].toString();
    // Each replace removes every occurrence of the extension, e.g. /x/run.gpx becomes /x/run, from
    // which run.kml, run.gpx and run.txt are built.
    filePathBase = filePathBase.replace(".kml", "");
    filePathBase = filePathBase.replace(".txt", "");
    filePathBase = filePathBase.replace(".gpx", "");
    final String kmlFilePath = filePathBase + ".kml";
    final String gpxFilePath = filePathBase + ".gpx";
    final String logFilePath = filePathBase + ".txt";
    final File kmlFile1 = new File(kmlFilePath);
    final File kmlFile2 = new File(kmlFilePath);
    final File logFile = new File(logFilePath);
    final File gpxFile = new File(gpxFilePath);

    switch (whichItem) {
      case actionView: {
          Intent result = new Intent(stats, CatStats_obsolete.class);
          Bundle bundle = new Bundle();
          // A negative position stands for the live track and passes "live" instead of a file
          // path.
          if (stats.selectedPosition < 0) {
            bundle.putString("KMLPath", "live");
          } else if (kmlFile1.exists()) {
            bundle.putString("KMLPath", kmlFile1.getPath());
          } else if (gpxFile.exists()) {
            bundle.putString("KMLPath", gpxFile.getPath());
          }

          result.putExtras(bundle);
          // With neither map file present, only the text log is left, so a notice is shown and the
          // activity stays open; otherwise the position becomes the result code and the bundle the
          // result data.
          if (!kmlFile1.exists() && !gpxFile.exists()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(stats);
            alertDialog.setTitle("NMEA");
            alertDialog.setMessage("'" + filePathBase
                                   + "' is a NMEA log. Currently only KML/GPX is supported for map view.");
            alertDialog.setPositiveButton("OK", new DismissListener(this));
            alertDialog.show();
          } else {
            stats.setResult(stats.selectedPosition, result);
            stats.finish();
          }
        }
        break;

      case actionShare: {
          // Share falls back from KML to GPX to the text log, and opens the file with ACTION_VIEW
          // through a chooser.
          File fileToShare = kmlFile2.exists() ? kmlFile2 : gpxFile;
          if (!fileToShare.exists()) fileToShare = logFile;

          Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
          intent.setData(Uri.fromFile(fileToShare));
          Intent chooser =
            Intent.createChooser(intent, "Choose an application to open with:");
          stats.startActivity(chooser);
        }
        break;

      case actionEdit: break;
      case actionMap: break;
      case actionExport: break;

      case actionDelete: {
          AppConfig.splitLogName(kmlFile1
                                 .getName().replace(".kml", "").replace(".txt", "").replace(
                                   ".gpx", ""), "");
          try {
            // The service gets the extension-less base path; any exception, including a null
            // gpsService, is only printed.
            stats.gpsService.deleteLog(filePathBase);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        break;

      case actionSave: break;

      default:
    }
  }
}
