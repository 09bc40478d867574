/*
 * Handles a pick from the menu ShowMenuRunnable shows, matching the item index against fixed
 * positions. Mark hands off to AppConfig.showNewPoiDialog. Address, weather and position info all
 * start from AppConfig.currentPoint and show a toast when it is null. Weather fetches a report,
 * stores its content in Weather.pageContent and starts the Weather activity. Position info finds
 * the nearest track point, moves the cursor onto it and shows its description in a dialog.
 */
package com.torreza.race.logger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.weather.WeatherFetcher;
import com.torreza.race.logger.weather.WeatherReport;

final class MenuClickListener implements DialogInterface.OnClickListener {
        final ShowMenuRunnable owner;
        /**
         * Indices follow the menu's item order; position info at 3 is reachable only when
         * ShowMenuRunnable built the four-item list.
         */
        final int markIndex;
        final Activity activity;
        final int addressIndex;
        final int weatherIndex;
        final int posInfoIndex;

		MenuClickListener(final ShowMenuRunnable owner, final Activity activity) {
			this.owner = owner;
			markIndex = 0;
			this.activity = activity;
			addressIndex = 1;
			weatherIndex = 2;
			posInfoIndex = 3;
		}

		@Override
        public final void onClick(final DialogInterface dialog, final int item) {
            // Mark needs no current point; the dialog gets the map viewer's service, handler and
            // loadTrackTask.
            if (item == markIndex) {  // mark
                AppConfig.showNewPoiDialog(
                	activity, owner.mapViewer.gpsService, true, owner.mapViewer.handler, owner.mapViewer.loadTrackTask);
            
            } else if (item == addressIndex) {  // address
            	
                // Any exception from the address lookup, whatever its cause, ends in the
                // no-internet toast.
                try {
                    if (AppConfig.currentPoint != null) {
                    	
						final GeoPosition geoPositionNewPoi = AppConfig.currentPoint;
                        AppConfig.showAddressDialog(
                        	activity, owner.mapViewer.gpsService, geoPositionNewPoi);
                    } else {
                        Toast.makeText(activity, R.string.position_not_acquired, Toast.LENGTH_LONG).show();
                    }
                } catch (final Exception e) {  // connection error
                    Toast.makeText(
                    	activity, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                }
            
            } else if (item == weatherIndex) {  // weather

                // Without a current point only a toast appears. Every other exception in this
                // block shows the no-connection toast.
                try {
					final GeoPosition geoPositionNewPoi = AppConfig.currentPoint;
					if (geoPositionNewPoi == null) {
						Toast.makeText(activity, R.string.position_not_acquired, Toast.LENGTH_LONG).show();
						return;
					}

                	// Location info and the three page templates are gathered first; each
                	// template's resource id is looked up by field name in HelpResourceKeys
                	// through AppConfig.getStaticIntField.
                	final LocationInfo loc = 
                	owner.mapViewer.gpsService.getLocationInfo(geoPositionNewPoi.latitude, geoPositionNewPoi.longitude);
                    final WeatherReport w = WeatherFetcher.fetchWeatherPage(
                        geoPositionNewPoi.getLatitudeE6(), 
                        geoPositionNewPoi.getLongitudeE6(), 
                        loc,
                        Weather.loadTemplate(activity, AppConfig.getStaticIntField("weather_main", HelpResourceKeys.class)),
                        Weather.loadTemplate(activity, AppConfig.getStaticIntField("weather_head", HelpResourceKeys.class)),
                        Weather.loadTemplate(activity, AppConfig.getStaticIntField("weather_row", HelpResourceKeys.class)));

                    final Intent i = new Intent(activity, com.torreza.race.logger.Weather.class);
                    // The report reaches the Weather activity through the static pageContent field, so
                    // it must be set before startActivity.
                    Weather.pageContent = w.content;
                    activity.startActivity(i);
                
                } catch (final Exception e) {
                    Toast.makeText(
                    	activity, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                }
            
            } else if (item == posInfoIndex) {  // pos info
				// This branch has no try block around currentPoint; without a current point only a toast appears.
				final GeoPosition geoPositionNewPoi = AppConfig.currentPoint;
				if (geoPositionNewPoi == null) {
					Toast.makeText(activity, R.string.position_not_acquired, Toast.LENGTH_LONG).show();
					return;
				}

       		    // liveMode is passed through to the search; a null result ends the branch quietly,
       		    // with neither dialog nor toast.
       		    final GeoPosition closestPoint = AppConfig.findNearestPoint(owner.mapViewer.gpsService, 
    			        		null, owner.mapViewer.liveMode, geoPositionNewPoi.latitude, geoPositionNewPoi.longitude);
    			    		if (closestPoint != null) {
	        					final AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
	        					builder1.setTitle("Position info");
	        					// The source line reads Live by default and names the loaded file
	        					// outside live mode.
	        					String gpx_file_name_str = "\nSource: Live";
    			    		    		
	        					if (owner.mapViewer.liveMode == false) {
									gpx_file_name_str = 
										"\nSource: " + owner.mapViewer.gpsService.loadedFileName;
								}

							// Points without a time get only their description and source line;
							// timed points get a formatted time line between the two.
							if (closestPoint.time == null) {
								builder1.setMessage(closestPoint.describe() + gpx_file_name_str);
		                	} else {
	                    		final String time_at_point_str = AppConfig.formatTimeAtPointWithOptions(
	                    			owner.mapViewer.gpsService, closestPoint, closestPoint.time, false, 0);
		                    	builder1.setMessage(closestPoint.describe() + "\n" + time_at_point_str + gpx_file_name_str);
		                	}
    			    		
		                	builder1.setPositiveButton("OK", new DismissListener2(this));
	                			
		                	// The cursor moves to the matched point before the dialog opens, so
		                	// the marker shows which point is being described.
		                	owner.mapViewer.cursorPointer.setLatLong(closestPoint.getMapsforgePoint());
		                	owner.mapViewer.cursorPointer.requestRedraw();
		                		
		    				builder1.show();
    			    		}
            }
        }
}
