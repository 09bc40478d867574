/*
 * Runs the action chosen in the long-press menu, selected by index. 0 opens the new-POI dialog and
 * 1 shows the address of AppConfig.currentPoint. 2 fetches a weather page for that point and opens
 * the Weather activity. 3 finds the nearest track point, moves the markers to it and shows its
 * details. The host MapController2 supplies the activity, service, handler, refresh task and live
 * flag used throughout. Any failure while getting an address or weather is reported as a missing
 * internet connection.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.weather.WeatherFetcher;
import com.torreza.race.logger.weather.WeatherReport;
import com.google.android.gms.maps.model.LatLng;

final class MapLongClickMenuListener implements DialogInterface.OnClickListener
{
    final MapLongClickListener mapListener;
    /**
     * Indices are fixed at 0 to 3 to match the item order built in MapLongClickListener.
     */
    final int markOption;
    final int addressOption;
    final int weatherOption;
    final int positionInfoOption;

    MapLongClickMenuListener( MapLongClickListener mapListener )
    {
        this.mapListener = mapListener;
        this.markOption = 0;
        this.addressOption = 1;
        this.weatherOption = 2;
        this.positionInfoOption = 3;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which )
    {
        if( which == this.markOption )
        {
            AppConfig.showNewPoiDialog(this.mapListener.host.activity, this.mapListener.host.service, true, this.mapListener.host.handler, this.mapListener.host.refreshTask);
        }
        else if( which == this.addressOption )
        {
            try
            {
                // Uses AppConfig.currentPoint, not the pressed point. With no fix yet, the user
                // gets a toast instead of the address dialog.
                if( AppConfig.currentPoint != null )
                {
                    GeoPosition point = AppConfig.currentPoint;
                    AppConfig.showAddressDialog(this.mapListener.host.activity, this.mapListener.host.service, point);
                }
                else
                {
                    Toast.makeText(this.mapListener.host.activity, R.string.position_not_acquired, Toast.LENGTH_LONG).show();
                }
            }
            catch( Exception e )
            {
                Toast.makeText(this.mapListener.host.activity, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
            }
        }
        else if( which == this.weatherOption )
        {
            try
            {
                // If currentPoint is null, the dereference throws and the catch below shows the
                // no-connection toast.
                GeoPosition point = AppConfig.currentPoint;
                // The location info, the point's E6 coordinates and three templates, whose
                // resources are found by field name on HelpResourceKeys, are combined into the
                // weather page.
                LocationInfo locationInfo = this.mapListener.host.service.getLocationInfo(point.latitude, point.longitude);
                WeatherReport weather = WeatherFetcher.fetchWeatherPage(
                                point.getLatitudeE6(),
                                point.getLongitudeE6(),
                                locationInfo,
                                Weather.loadTemplate(this.mapListener.host.activity, AppConfig.getStaticIntField("weather_main", HelpResourceKeys.class)),
                                Weather.loadTemplate(this.mapListener.host.activity, AppConfig.getStaticIntField("weather_head", HelpResourceKeys.class)),
                                Weather.loadTemplate(this.mapListener.host.activity, AppConfig.getStaticIntField("weather_row", HelpResourceKeys.class)));
                Intent intent = new Intent(this.mapListener.host.activity, Weather.class);
                // The page content is passed through a static field set before the activity
                // starts, not through the intent.
                Weather.pageContent = weather.content;
                this.mapListener.host.activity.startActivity(intent);
            }
            catch( Exception e )
            {
                Toast.makeText(this.mapListener.host.activity, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
            }
        }
        else if( which == this.positionInfoOption )
        {
            GeoPosition point = AppConfig.currentPoint;
            // The search uses the host's live flag, the same flag that chooses the Source line
            // below. When no point is found, nothing happens and no dialog appears.
            GeoPosition nearest = AppConfig.findNearestPoint(this.mapListener.host.service, null, this.mapListener.host.live, point.latitude, point.longitude);
            if( nearest != null )
            {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.mapListener.host.activity);
                dialogBuilder.setTitle("Position info");
                String detail = "\nSource: Live";
                // When the map is not live, the Source line names the loaded file; otherwise it
                // reads Source: Live.
                if( !this.mapListener.host.live )
                {
                    detail = "\nSource: " + this.mapListener.host.service.loadedFileName;
                }
                // A point without a time shows only its description. A timed point adds the
                // formatted time, with false and 0 passed as formatting options.
                if( nearest.time == null )
                {
                    dialogBuilder.setMessage(nearest.describe() + detail);
                }
                else
                {
                    String time = AppConfig.formatTimeAtPointWithOptions(this.mapListener.host.service, nearest, nearest.time, false, 0);
                    dialogBuilder.setMessage(nearest.describe() + "\n" + time + detail);
                }
                dialogBuilder.setPositiveButton("OK", new PositionInfoOkListener(this));
                // The markers move to the nearest point rather than the pressed one, and that
                // point becomes the previous point before the line points are updated.
                if( this.mapListener.host.prevMarker != null )
                {
                    this.mapListener.host.prevMarker.setPosition(this.mapListener.host.currentMarker.getPosition());
                }
                this.mapListener.host.currentMarker.setPosition(new LatLng(nearest.latitude, nearest.longitude));
                AppConfig.setPreviousPoint(nearest);
                this.mapListener.host.updateLinePoints();
                dialogBuilder.show();
            }
        }
    }
}
