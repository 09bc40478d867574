/*
 * Runs the action picked from the long-tap dialog: a new POI dialog, or, for the cursor point
 * AppConfig.currentPoint, an address dialog, a weather page or a description of the nearest
 * recorded point. The indices 0 to 3 must follow the item order built by LongTapMenu. Without a
 * cursor point, the address, weather and position info actions show the position-not-acquired
 * toast instead.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.weather.WeatherFetcher;
import com.torreza.race.logger.weather.WeatherReport;

final class LongTapMenuListener implements DialogInterface.OnClickListener {
    
	final LongTapMenu tapMenu;
	
    final int actionMark = 0;
    final int actionAddress = 1;
    final int actionWeather = 2;
    final int actionPosInfo = 3;
    
    LongTapMenuListener(LongTapMenu tapmenu) {
    	this.tapMenu = tapmenu;
    }
    
	public final void onClick(DialogInterface dialog, int which) {
	    if (which == actionMark) { //Mark
			AppConfig.showNewPoiDialogSimple(tapMenu.mapViewer,tapMenu.mapViewer.service, true);

	    } else if (which == actionAddress) { //Get Address
	    	try {
		    	if (AppConfig.currentPoint != null) {
			    	GeoPosition tempPos = AppConfig.currentPoint;
			    	AppConfig.showAddressDialog(tapMenu.mapViewer, tapMenu.mapViewer.service, tempPos);
		    	}
		    	else
		    		Toast.makeText(tapMenu.mapViewer, R.string.position_not_acquired, Toast.LENGTH_LONG).show();
	    	} catch (Exception e) {
	    		// Any exception from the address lookup is reported as a missing internet
	    		// connection.
	    		Toast.makeText(tapMenu.mapViewer, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
	    	}
    	} else if (which == actionWeather) { //Get Weather
	    	try {
	    		GeoPosition gps = AppConfig.currentPoint;
	    		if (gps == null) {
	    			Toast.makeText(tapMenu.mapViewer, R.string.position_not_acquired, Toast.LENGTH_LONG).show();
	    			return;
	    		}
	    		LocationInfo info = tapMenu.mapViewer.service.getLocationInfo(gps.latitude, gps.longitude);
	    		// The three weather templates are resolved by name to resource ids through
	    		// HelpResourceKeys and passed with the location info to fetch the page; any
	    		// exception on the way shows the no internet toast.
	    		WeatherReport weatherReport = WeatherFetcher.fetchWeatherPage(gps.getLatitudeE6(), gps.getLongitudeE6(), info, Weather.loadTemplate(tapMenu.mapViewer, AppConfig.getStaticIntField("weather_main", HelpResourceKeys.class)), 
	    				Weather.loadTemplate(tapMenu.mapViewer, AppConfig.getStaticIntField("weather_head",HelpResourceKeys.class)), Weather.loadTemplate(tapMenu.mapViewer, AppConfig.getStaticIntField("weather_row",HelpResourceKeys.class)));
	    		Intent goToWeather = new Intent(tapMenu.mapViewer, Weather.class);
				// The report text reaches the Weather activity through the static pageContent,
				// set here before startActivity.
				Weather.pageContent = weatherReport.content;
				tapMenu.mapViewer.startActivity(goToWeather);
	    	} catch (Exception e) {
	    		Toast.makeText(tapMenu.mapViewer, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
	    	}
	    } else if (which == actionPosInfo) { //Get Position info
	    	
	    	GeoPosition gps = AppConfig.currentPoint;
	    	if (gps == null) {
	    		Toast.makeText(tapMenu.mapViewer, R.string.position_not_acquired, Toast.LENGTH_LONG).show();
	    		return;
	    	}
	    	// Looks up the recorded point nearest the cursor, passing no reference track; when
	    	// none is found, no dialog is shown.
	    	GeoPosition nearest = AppConfig.findNearestPoint(tapMenu.mapViewer.service, null, tapMenu.mapViewer.isLive, gps.latitude, gps.longitude);
	    	if (nearest != null) {
	    		
	    		String message = "";
    			
	    		
	    		AlertDialog.Builder alert2 = new AlertDialog.Builder(tapMenu.mapViewer);
	    		alert2.setTitle("Position info");
	    		// The source line names the loaded file when the viewer is not live.
	    		String type_info = "\nSource: Live";
	    		if (!tapMenu.mapViewer.isLive)
	    			type_info = "\nSource: "+tapMenu.mapViewer.service.loadedFileName;
	    		// Points without a timestamp get only their description; timed points also show
	    		// the time at that point from formatTimeAtPointWithOptions.
	    		if (nearest.time == null) {
	    			message = nearest.describe() + type_info;
	    		} else {
		    		String elapsed_time = AppConfig.formatTimeAtPointWithOptions(tapMenu.mapViewer.service, nearest, nearest.time, false, 0);
	    			message = nearest.describe()+"\n"+elapsed_time + type_info;
	    		}
	    		alert2.setMessage(message);
	    		alert2.setPositiveButton("OK", new InfoDialogOkListener(LongTapMenuListener.this));
	    		// The shown point is stored as the previous point before the dialog appears.
	    		AppConfig.setPreviousPoint(nearest);
	    		alert2.show();
	    	}
	    }
	  }
	
}
