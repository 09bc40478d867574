/*
 * Acts on the choice made in the long-tap menu of the offline map viewer. Index 0 opens the
 * new-point dialog and index 1 opens the address dialog for the current cursor point. Index 2
 * fetches a weather report for that point, stores its content in a static field of Weather and
 * starts that screen. Failures in the address and weather branches end in a no-connection toast.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.weather.WeatherFetcher;
import com.torreza.race.logger.weather.WeatherReport;

final class LongTapItemListener implements android.content.DialogInterface.OnClickListener {
    /**
     * These indexes follow the order of the three items built in LongTapRunnable. Reordering one
     * side needs the other changed too.
     */
    final int markItemIndex = 0;
    final int addressItemIndex = 1;
    final int weatherItemIndex = 2;
    final LongTapRunnable owner;

    LongTapItemListener(LongTapRunnable r) {
        owner = r;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        if (i == markItemIndex) {
            AppConfig.showNewPoiDialogSimple(owner.mapViewer, owner.mapViewer.gpsService, true);
        } else if (i == addressItemIndex) {
            try {
                // Without a cursor point there is nothing to look up, so a hint toast replaces the
                // dialog.
                if (AppConfig.currentPoint != null) {
                    GeoPosition geoposition = AppConfig.currentPoint;
                    AppConfig.showAddressDialog(owner.mapViewer, owner.mapViewer.gpsService, geoposition);
                } else {
                    Toast.makeText(owner.mapViewer, R.string.position_not_acquired, Toast.LENGTH_LONG).show();
                }
            } catch (Exception exception) {
                Toast.makeText(owner.mapViewer, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
            }
        } else if (i == weatherItemIndex)
            try {
                // Any exception here ends in the no-connection toast, including one raised while
                // reading a null cursor point.
                GeoPosition point = AppConfig.currentPoint;
                LocationInfo locationinfo = owner.mapViewer.gpsService.getLocationInfo(point.latitude, point.longitude);
                WeatherReport weatherreport = WeatherFetcher.fetchWeatherPage(point.getLatitudeE6(), point.getLongitudeE6(), locationinfo, Weather.loadTemplate(owner.mapViewer, AppConfig.getStaticIntField("weather_main", HelpResourceKeys.class)), Weather.loadTemplate(owner.mapViewer, AppConfig.getStaticIntField("weather_head", HelpResourceKeys.class)), Weather.loadTemplate(owner.mapViewer, AppConfig.getStaticIntField("weather_row", HelpResourceKeys.class)));
                Intent intent = new Intent(owner.mapViewer, Weather.class);
                // The report content reaches the Weather screen through a static field, not
                // through the intent extras.
                Weather.pageContent = weatherreport.content;
                owner.mapViewer.startActivity(intent);
            } catch (Exception exception) {
                Toast.makeText(owner.mapViewer, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
            }
    }
}
