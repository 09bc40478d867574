/*
 * Handles a choice from the options list built by OptionsDialogRunnable, dispatching on the item
 * index. The choices are: mark a new point, show the address or weather for
 * AppConfig.currentPoint, or show info on the nearest logged point. The service, handler, map view
 * and overlays are reached through owner.owner, the TileSourceManager behind the runnable. The
 * address, weather and position-info branches show a toast and stop when currentPoint is null, and
 * the address and weather branches report any exception as a missing internet connection.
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

final class OptionsClickListener implements DialogInterface.OnClickListener
{
	final OptionsDialogRunnable owner;
	
	OptionsClickListener(OptionsDialogRunnable t, Activity aa) {
		owner = t;
		activity = aa;
	}

	/**
	 * Indices follow the order of the items array built in OptionsDialogRunnable; posInfoIndex is
	 * reachable only when the four-item list was shown.
	 */
	final int markIndex = 0;
	final Activity activity;
	final int addressIndex = 1;
	final int weatherIndex = 2;
	final int posInfoIndex = 3;

	/*
     * Click options dialog and handle option selection
     */
	public final void onClick(DialogInterface dialogInterface, int item) {
	    if (item == markIndex) {
	    	AppConfig.showNewPoiDialog(activity, owner.owner.service, true, owner.owner.handler,owner.owner.refreshRunnable);
	    } else if (item == addressIndex) {
	    	try {
	    		if( AppConfig.currentPoint != null )
	    		{
	    			final GeoPosition currentPoint = AppConfig.currentPoint;
	    			AppConfig.showAddressDialog(activity, owner.owner.service, currentPoint);
	    		} else
	    		{
	    			Toast.makeText(activity, R.string.position_not_acquired, Toast.LENGTH_LONG).show();
	    		}
	        } catch (Exception e) {
	        	Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
			}
	    	
	    	
	    } else if (item == weatherIndex) {
	    	try {
	    		// Read once into a local, so the null check and the lookups below use the same
	    		// position.
	    		final GeoPosition currentPoint = AppConfig.currentPoint;
	    		if( currentPoint == null ) {
	    			Toast.makeText(activity, R.string.position_not_acquired, Toast.LENGTH_LONG).show();
	    			return;
	    		}
	    		LocationInfo li = owner.owner.service.getLocationInfo(currentPoint.latitude, currentPoint.longitude);
	    		
	    		WeatherReport wr = null;
	        	// The three templates (main, head, row) are resolved by field name on
	        	// HelpResourceKeys and passed to the fetcher with the E6 coordinates and the
	        	// location info.
	        	wr = 
	        		WeatherFetcher.fetchWeatherPage(currentPoint.getLatitudeE6(), currentPoint.getLongitudeE6(),li,Weather.loadTemplate(activity, AppConfig.getStaticIntField("weather_main", HelpResourceKeys.class)),Weather.loadTemplate(activity, AppConfig.getStaticIntField("weather_head", HelpResourceKeys.class)), Weather.loadTemplate(activity, AppConfig.getStaticIntField("weather_row", HelpResourceKeys.class)));
	        	Intent i = new Intent(activity,Weather.class);
	        	// Content is handed over through the static Weather.pageContent field rather than
	        	// the intent, and it is set before the activity is started.
	        	Weather.pageContent = wr.content;
	        	activity.startActivity(i);
	
	        } catch (Exception e) {
	        	Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
			}
	    } else if (item == posInfoIndex) {
	    	// find nearest
	    	final GeoPosition currentPoint = AppConfig.currentPoint;
	    	if( currentPoint == null ) {
	    		Toast.makeText(activity, R.string.position_not_acquired, Toast.LENGTH_LONG).show();
	    		return;
	    	}
	    	GeoPosition nearest = AppConfig.findNearestPoint(owner.owner.service, null, owner.owner.liveMode, currentPoint.latitude, currentPoint.longitude);
        	// When no nearest point is found, nothing happens: no dialog and no map change.
        	if( nearest != null )
        	{
        		AlertDialog.Builder alert = new AlertDialog.Builder( activity );
		        alert.setTitle("Position info");
		        // The source label follows liveMode: it is "Live", or else the name of the file
		        // the service loaded.
		        final String src = ((owner.owner.liveMode)?"Live":(owner.owner.service.loadedFileName));
		    	if( nearest.time == null )
		    		alert.setMessage(nearest.describe()
		    			+ "\nSource: " + src);
		    	else
		    		alert.setMessage(nearest.describe() 
		        			+ "\n" + AppConfig.formatTimeAtPointWithOptions(owner.owner.service, nearest, nearest.time,false,0)
		        			+ "\nSource: " + src);

		    	alert.setPositiveButton("OK", new NoOpClickListener5(OptionsClickListener.this));

        		// Same recentering sequence as the runnables: mark the old center, move to the
        		// point, redraw, record it as the previous point and refresh the overlays. All of
        		// this happens before the info dialog appears.
        		if( owner.owner.markerOverlay != null ) {
 	        		owner.owner.markerOverlay.addMarker(owner.owner.mapView.getModel().mapViewPosition.getCenter());
 	        		owner.owner.markerOverlay.refreshMarkers();
 	        	}
        		owner.owner.mapView.setCenter( nearest.getMapsforgePoint() );
        		owner.owner.mapView.getLayerManager().redrawLayers();
        		AppConfig.setPreviousPoint(nearest);
        		owner.owner.updateOverlays();
					
				alert.show();
			}
	    }
	}
}
