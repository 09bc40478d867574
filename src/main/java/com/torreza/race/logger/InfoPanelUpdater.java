/*
 * Refreshes the map viewer's info panel once a second on the viewer's handler, reading shared
 * state from AppConfig, Prefs and the bound service. Each run may recenter the map, then fills the
 * track or live statistics, the current position block and the cursor block, and reposts itself
 * while mapViewer.updatesRunning is true. The last looked-up coordinates kept on MapViewer let
 * address lookups in info mode 4 run only when a position moves enough to change its rounded
 * value. Every run reads mapViewer.service, so it must only be posted after the service connection
 * has set it.
 */
package com.torreza.race.logger;

import android.location.Location;

import com.torreza.DebugLog;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.weather.SunTimes;

import java.util.TimeZone;

final class InfoPanelUpdater implements Runnable {

	final MapViewer mapViewer;
	
	InfoPanelUpdater(MapViewer mapviewer) {
		this.mapViewer = mapviewer;
	}
	
	@Override
	public final void run(){
							
		//if the info mode changed, forget the last looked-up positions
		if (AppConfig.infoMode != mapViewer.lastInfoMode ) {
    		// Zeroing the cached coordinates makes the mode 4 comparisons below differ on the next
    		// check, so a fresh lookup runs for both position and cursor after a mode change,
    		// unless both of a point's coordinates round the same as 0.
    		mapViewer.lastInfoMode = AppConfig.infoMode;
    		mapViewer.lastCursorLatitude = 0.0;
    		mapViewer.lastCursorLongitude = 0.0;
    		mapViewer.lastPositionLatitude = 0.0;
    		mapViewer.lastPositionLongitude = 0.0;
    	} 
		
		//Auto-follow on the map
		if (Prefs.prefs_auto_follow != 0) {
			// Prefs.prefs_auto_follow selects what the map follows each second: 1 the last GPS
			// fix, 2 the cursor; 0 or any other value moves nothing.
			if (Prefs.prefs_auto_follow == 1) {
				mapViewer.centerOnLocation(AppConfig.getLastLocation());
			} else if (Prefs.prefs_auto_follow == 2)
				mapViewer.centerOnCursor();
		}
		
		// A non-null loadedFileName means a track file is shown, so the panel takes its figures
		// from the loaded track and its summaries and forces a map redraw; otherwise it shows the
		// live recording values. Both branches set the same views and blank the spacer and extra
		// fields.
		if (mapViewer.service.loadedFileName != null) {
			mapViewer.activeMapView.invalidate();
			mapViewer.modeIcon.setImageDrawable(mapViewer.trackIcon);
			mapViewer.timeText.setText(DurationFormatter.formatDuration(mapViewer.service.trackTime));
			mapViewer.titleText.setText(mapViewer.service.getTrackName());
			mapViewer.distanceText.setText(AppConfig.formatDistance(mapViewer.service.loadedLength));
			mapViewer.speedText.setText(AppConfig.formatSpeed(mapViewer.service.getTrackSpeed(0)));
			mapViewer.movingTimeText.setText(DurationFormatter.formatDuration(mapViewer.service.trackSummary.movingTime));
			mapViewer.spacerText.setText("");
			mapViewer.distanceImperialText.setText(AppConfig.formatDistanceImperial(mapViewer.service.loadedLength));
			mapViewer.speedImperialText.setText(AppConfig.formatSpeedMph(mapViewer.service.getTrackSpeed(0)));
			mapViewer.totalTimeText.setText(DurationFormatter.formatDuration(mapViewer.service.lapSummary.totalTime));
			mapViewer.extraDistanceText.setText("");
			mapViewer.extraSpeedText.setText("");
			mapViewer.extraElevationText.setText("");
		} else {
			mapViewer.modeIcon.setImageDrawable(mapViewer.liveIcon);
			mapViewer.timeText.setText(DurationFormatter.formatDuration(mapViewer.service.liveTime));
			mapViewer.titleText.setText(mapViewer.service.liveName);
			mapViewer.distanceText.setText(AppConfig.formatDistance(mapViewer.service.liveDistance));
			mapViewer.speedText.setText(AppConfig.formatSpeed(mapViewer.service.liveSpeed));
			mapViewer.movingTimeText.setText(DurationFormatter.formatDuration(mapViewer.service.liveMovingTime));
			mapViewer.spacerText.setText("");
			mapViewer.distanceImperialText.setText(AppConfig.formatDistanceImperial(mapViewer.service.liveDistance));
			mapViewer.speedImperialText.setText(AppConfig.formatSpeedMph(mapViewer.service.liveSpeed));
			mapViewer.totalTimeText.setText(DurationFormatter.formatDuration(mapViewer.service.liveTotalTime));
			mapViewer.extraDistanceText.setText("");
			mapViewer.extraSpeedText.setText("");
			mapViewer.extraElevationText.setText("");
		}

		//Current position
		Location lastLocationFound = AppConfig.getLastLocation();
		// With no fix yet, the else branch blanks the position fields and shows the not-available
		// text for both distances.
		if (lastLocationFound != null) {
			double latitude = lastLocationFound.getLatitude();
			double longitude = lastLocationFound.getLongitude();
			
			// CoordinateType.ONE and TWO give the same point in two formats, one per text view.
			mapViewer.positionCoordsText.setText(AppConfig.formatLatLon(CoordinateType.ONE, latitude, longitude)); 
			mapViewer.positionCoordsAltText.setText(AppConfig.formatLatLon(CoordinateType.TWO, latitude, longitude));
			
			mapViewer.positionAltitudeText.setText(AppConfig.formatAltitude(lastLocationFound.getAltitude())+" (alt)");
			
			mapViewer.positionGridText.setText(AppConfig.formatGridReference(latitude,longitude));
			// Elevation is looked up only in info mode 5, and the text keeps its previous value
			// when the lookup returns null.
			if (AppConfig.infoMode == 5) {
	     		Double d = AppConfig.getElevation(new GeoPosition(lastLocationFound));
	     		if (d != null)
	     			mapViewer.positionElevationText.setText(AppConfig.formatAltitude(d)+" (ele)");
			}
			//Measuring distance to POI
			if (AppConfig.currentDestination != null) {
				// Great-circle distance in meters from the fix to the destination, shown in metric
				// and imperial units side by side.
				double distance = AppConfig.haversineDistance(latitude,longitude, AppConfig.currentDestination.latitude, AppConfig.currentDestination.longitude, "meter");
				String message = mapViewer.getString(R.string.dist_to_poi_) + AppConfig.formatDistance(distance)+"   "+AppConfig.formatDistanceImperial(distance);
				
				mapViewer.poiDistanceText.setText(message);
				
			} else {
				mapViewer.poiDistanceText.setText(R.string.dist_to_poi_na);
				
			}
			if (AppConfig.currentPoint != null) {
				double distance = AppConfig.haversineDistance(latitude,longitude, AppConfig.currentPoint.latitude, AppConfig.currentPoint.longitude, "meter");
				
				String message = mapViewer.getString(R.string.dist_to_cursor_) + AppConfig.formatDistance(distance)+"   "+AppConfig.formatDistanceImperial(distance);
				
				mapViewer.cursorDistanceText.setText(message);
				
			} else {
				mapViewer.cursorDistanceText.setText(R.string.dist_to_cursor_na);
				
			}
			
			
			if (AppConfig.infoMode == 4) {
				// The lookup runs only when the rounded latitude or longitude differs from the
				// last looked-up one, so a device standing still does not repeat it each second.
				if ((MapViewer.roundCoordinate(latitude) != MapViewer.roundCoordinate(mapViewer.lastPositionLatitude)) || (MapViewer.roundCoordinate(longitude) != MapViewer.roundCoordinate(mapViewer.lastPositionLongitude))) {
					mapViewer.lastPositionLatitude = latitude;
					mapViewer.lastPositionLongitude = longitude;
					GeoPosition gps = new GeoPosition(latitude,longitude,0.0);
					LocationInfo info = mapViewer.service.getLocationInfo(gps);
					// Online results give the first one or two geocoded address lines joined by a
					// comma; if that is null or empty, the location description is used instead.
					if (info.track == ConnectionMode.online) {
						String address = "";
						if (info.geocoded.getAddressLine(1) == null)				
							address = info.geocoded.getAddressLine(0);
						else address = info.geocoded.getAddressLine(0)+", "+info.geocoded.getAddressLine(1);
						if ((address == null || address.equalsIgnoreCase("")) && ((info != null) && (info.description != null)))
							address = info.description;
						mapViewer.positionAddressText.setText(address);
					} else {
						// Offline, a known place shows its description followed by today's sunrise
						// and sunset, computed for the position and formatted in the time zone
						// named by info.address; an Unknown title shows the no-city text.
						if ((info != null) && (!info.title.equalsIgnoreCase("Unknown"))) {
							String sunrise = "";
							String sunset = "";
							try {
								new SunTimes();
								sunrise = AppConfig.formatTimeInZone(SunTimes.getSunrise(gps.latitude, gps.longitude, new java.util.Date(), TimeZone.getTimeZone(info.address)),info.address, true);
								sunset = AppConfig.formatTimeInZone(SunTimes.getSunset(gps.latitude, gps.longitude, new java.util.Date(), TimeZone.getTimeZone(info.address)), info.address, true);
							} catch (Exception e2) {
								sunrise = "";
							}
							mapViewer.positionAddressText.setText(info.description+" ["+sunrise+" / "+sunset+"]");
						}
						else mapViewer.positionAddressText.setText("No city nearby...");
					}
				}
			}
			
		} else {
			mapViewer.positionCoordsText.setText("");
			mapViewer.positionCoordsAltText.setText("");
			mapViewer.positionAltitudeText.setText("");
			mapViewer.positionElevationText.setText("");
			mapViewer.positionGridText.setText("");
			mapViewer.poiDistanceText.setText(R.string.dist_to_poi_na);
			mapViewer.cursorDistanceText.setText(R.string.dist_to_cursor_na);
			mapViewer.positionAddressText.setText("");
			
			
		}  
		
    		//map extent, metric and imperial
    		mapViewer.mapExtentText.setText("Map: "+AppConfig.formatDistance(mapViewer.service.viewWidthMeters)+" * "+AppConfig.formatDistance(mapViewer.service.viewHeightMeters)+" - "+mapViewer.service.viewWidthPixels+" * "+mapViewer.service.viewHeightPixels);
    		mapViewer.mapExtentImperialText.setText("Map: "+AppConfig.formatDistanceImperial(mapViewer.service.viewWidthMeters)+" * "+AppConfig.formatDistanceImperial(mapViewer.service.viewHeightMeters)+" - "+mapViewer.service.viewWidthPixels+" * "+mapViewer.service.viewHeightPixels);
    	
    	//update cursor-pointer values
    		Location tmpLoc = null;
    		// The cursor block mirrors the position block but uses AppConfig.currentPoint; with no
    		// cursor, its fields are blanked.
    		if (AppConfig.currentPoint != null)
    			tmpLoc = AppConfig.currentPoint.getLocation();
    		if (tmpLoc != null) {
				double latitude = tmpLoc.getLatitude();
				double longitude = tmpLoc.getLongitude();
				// The altitude shown for the cursor comes from the nearest recorded point found by
				// findNearestPoint, not from the cursor itself; when none is found, the altitude
				// text is left unchanged.
				GeoPosition point = AppConfig.findNearestPoint(mapViewer.service, mapViewer.referenceTrack, mapViewer.isLive, latitude, longitude);
				mapViewer.cursorCoordsText.setText(AppConfig.formatLatLon(CoordinateType.ONE, latitude, longitude)); 
				mapViewer.cursorCoordsAltText.setText(AppConfig.formatLatLon(CoordinateType.TWO, latitude, longitude));
				if (point != null)
					mapViewer.cursorAltitudeText.setText(AppConfig.formatAltitude(point.altitude)+" (alt)");
				
				mapViewer.cursorGridText.setText(AppConfig.formatGridReference(latitude,longitude));
    			if (AppConfig.infoMode == 5) {
    				Double d = AppConfig.getElevation(new GeoPosition(tmpLoc));
    				if (d != null)
    					mapViewer.cursorElevationText.setText(AppConfig.formatAltitude(d)+" (ele)");
    			}
    			if (AppConfig.infoMode == 4) {
    				// Same rounding check as for the position, against the separately cached
    				// cursor coordinates.
    				if ((MapViewer.roundCoordinate(latitude) != MapViewer.roundCoordinate(mapViewer.lastCursorLatitude)) || (MapViewer.roundCoordinate(longitude) != MapViewer.roundCoordinate(mapViewer.lastCursorLongitude))) {
    					mapViewer.lastCursorLatitude = latitude;
    					mapViewer.lastCursorLongitude = longitude;
    					GeoPosition gps = new GeoPosition(latitude,longitude,0.0);
    					LocationInfo info = mapViewer.service.getLocationInfo(gps);
    					// Unlike the position block, an empty geocoded address is shown as is,
    					// with no fallback to the description.
    					if (info.track == ConnectionMode.online) {
    						String address = "";
    						if (info.geocoded.getAddressLine(1) == null)				
    							address = info.geocoded.getAddressLine(0);
    						else address = info.geocoded.getAddressLine(0)+", "+info.geocoded.getAddressLine(1);
    						mapViewer.cursorAddressText.setText(address);
    					} else {
    						if ((info != null) && (!info.title.equalsIgnoreCase("Unknown"))) {
    							String sunrise = "";
    							String sunset = "";
    							try {
    								new SunTimes();
    								sunrise = AppConfig.formatTimeInZone(SunTimes.getSunrise(gps.latitude, gps.longitude, new java.util.Date(), TimeZone.getTimeZone(info.address)),info.address, true);
    								sunset = AppConfig.formatTimeInZone(SunTimes.getSunset(gps.latitude, gps.longitude, new java.util.Date(), TimeZone.getTimeZone(info.address)), info.address, true);
    							} catch (Exception e2) {
    								sunrise = "";
    							}
    							String debugMsg = "";
								// With debug logging on, the name returned by service.findNextPoi
								// for the cursor point is appended.
								if (DebugLog.isDebugEnabled() && AppConfig.currentPoint != null) {
									debugMsg = " NxtPOI "+mapViewer.service.findNextPoi(AppConfig.currentPoint).name;
								}
    							mapViewer.cursorAddressText.setText(info.description+" ["+sunrise+" / "+sunset+"]"+debugMsg);
    						}
    						else mapViewer.cursorAddressText.setText("No city nearby...");
    					}
    				}
    			}
    		} else {
    			mapViewer.cursorCoordsText.setText("");
    			mapViewer.cursorCoordsAltText.setText("");
    			mapViewer.cursorAltitudeText.setText("");
    			mapViewer.cursorElevationText.setText("");
    			mapViewer.cursorGridText.setText("");
    			mapViewer.cursorAddressText.setText("");
    			
    		}
    		
    		// The next run is queued only at the end of a full refresh; clearing updatesRunning
    		// stops the loop after the current run.
    		if (mapViewer.updatesRunning) {
    			mapViewer.handler.postDelayed(this, 1000);
    		}
		
		}

	}
