/*
 * Opens the start dialog for a log file picked from a list, using the file's folder as the start
 * path.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import java.io.File;

final class LogFileSelectionListener implements DialogInterface.OnClickListener {
  LogFileSelectionListener(
      final ArrayAdapter logAdapter, final Context context,
      final GPSService service
      ) {
    this.logAdapter = logAdapter;
    this.context = context;
    this.service = service;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    final String logFile = (String) logAdapter.getItem(which);
    // Picking the no-logs placeholder entry opens nothing.
    if (!logFile.equalsIgnoreCase("No logs available")) {
      String startPath = Prefs.prefs_def_folder;
      // Scanning runs from the end and each match overwrites, so the lowest index file with this
      // name supplies its parent folder name; with no match the default folder stays.
      for (int i = AppConfig.logFiles.size() - 1; i >= 0; i--) {
        final File f = AppConfig.logFiles.get(i);
        if (logFile.equalsIgnoreCase(f.getName())) {
          final File pf = new File(f.getParent());
          startPath = pf.getName();
        }
      }

      // A default folder containing a colon overrides the matched folder name.
      if (AppConfig.containsColon(Prefs.prefs_def_folder)) {
        startPath = Prefs.prefs_def_folder;
      }

      AppConfig.showStartDialogWithName(context, service,
          "#FN#" + logFile, startPath);
    }
  }

  final ArrayAdapter logAdapter;
  final Context context;
  final GPSService service;
}
