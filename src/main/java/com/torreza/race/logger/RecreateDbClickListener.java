/*
 * Rebuilds the service's database on confirmation and reports the result in an info dialog.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.Date;

final class RecreateDbClickListener implements DialogInterface.OnClickListener {
    final GPS activity;

    RecreateDbClickListener(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Date dateStart = new Date();
        // The rebuild runs synchronously inside the click handler, so the start and end dates
        // bracket it; both are printed with dateFormatDmy rather than as a computed duration.
        this.activity.gpsService.reloadDatabase(true, false);
        File dbFile = this.activity.gpsService.database.getDatabaseFile();
        Date dateEnd = new Date();
        AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
        alert.setTitle("DB Info");
        String text = "ReCreate done: \n";
        text = text + AppConfig.dateFormatDmy.format(dateStart) + "\n";
        text = text + AppConfig.dateFormatDmy.format(dateEnd) + "\n";
        text = text + "Path: " + dbFile.getPath() + "\n";
        // Size is the file length in bytes, which File.length reports as 0 if the file does not
        // exist.
        text = text + "Size: " + dbFile.length() + "\n";
        text = text + "Cities: " + this.activity.gpsService.database.countCities() + "\n";
        text = (text + "Source: " + this.activity.gpsService.dataSource) + "";
        alert.setMessage(text);
        alert.setPositiveButton("OK", new RecreateDoneClickListener(this));
        alert.show();
    }
}
