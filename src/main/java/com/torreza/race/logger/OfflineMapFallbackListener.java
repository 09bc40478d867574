/*
 * Runs when the user confirms the missing offline map notice, and reopens the map with id 0 at the
 * same position and track path; openMapViewer raises 0 to 10 when AppConfig.flagO is off.
 */
package com.torreza.race.logger;

import android.app.Activity;
import android.content.DialogInterface;

final class OfflineMapFallbackListener implements DialogInterface.OnClickListener {
    final double lon;
    final Activity activity;
    final double lat;
    final String kmlPath;
    final ThemeDialog owner;

    OfflineMapFallbackListener(ThemeDialog owner, double lat, double lon, String kmlPath, Activity activity) {
        this.owner = owner;
        this.lat = lat;
        this.lon = lon;
        this.kmlPath = kmlPath;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

        owner.openMapViewer(0, lat, lon, kmlPath, activity);
    }
}
