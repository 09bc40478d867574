/*
 * Reloads the database on confirmation and shows how long it took, along with the file path, size,
 * city count and data source.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.torreza.DebugLog;

import java.io.File;

final class ReloadDbClickListener implements DialogInterface.OnClickListener {
    final GPS activity;

    ReloadDbClickListener(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // System.nanoTime is monotonic, so the difference measures elapsed time, which is shown in
        // seconds: 2,500,000,000 ns divided by 1.0E9 gives 2.5. The reload runs inside the click
        // handler, so the dialog appears only after it finishes.
        long start = System.nanoTime();
        this.activity.gpsService.reloadDatabase(false, true);
        File dbFile = this.activity.gpsService.database.getDatabaseFile();
        long end = System.nanoTime();
        long dif = end - start;
        DebugLog.logDebug("TIME", "ReLoad took " + (((double) dif) / 1.0E9d));
        AlertDialog.Builder b = new AlertDialog.Builder(this.activity);
        b.setTitle("DB Info");
        String text = "ReLoad done: \n";
        text = text + (((double) dif) / 1.0E9d) + "\n";
        text = text + "Path: " + dbFile.getPath() + "\n";
        text = text + "Size: " + dbFile.length() + "\n";
        text = text + "Cities: " + this.activity.gpsService.database.countCities() + "\n";
        text = (text + "Source: " + this.activity.gpsService.dataSource) + "";
        b.setMessage(text);
        b.setPositiveButton("OK", new ReloadDoneClickListener(this));
        b.show();
    }
}
