/*
 * Periodic UI refresh for the map viewer, meant to run on the GUI thread. Each run reads and
 * writes shared fields of MapViewerV2 and global state in AppConfig and Prefs, moves the camera,
 * and fills the track, position, map-size and cursor panels. It also steps through recorded points
 * while the map manager is not live, and keeps per-position reference coordinates so reverse
 * geocoding runs only when the rounded position changes. It then calls mapManager.refresh, redraws
 * the heading roses, and reposts itself with a one second delay through viewer.handler while
 * serviceReady is true, so clearing that flag ends the loop after the current run.
 */
package com.torreza.race.logger;

import android.location.Location;

import com.torreza.DebugLog;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.weather.SunTimes;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.TimeZone;

/*
	Run that on GUI thread!
*/
final class MapRefreshTask implements Runnable {
	/**
	 * Viewer whose widgets and fields every run reads and writes; it is also the Context used for
	 * getString.
	 */
	private final MapViewerV2 viewer;
	MapRefreshTask(final MapViewerV2 sv) {
		this.viewer = sv;
	}
	@Override
	public final void run() {
		
		// re-center the map once if requested
		if (viewer.recenterPending) {
			// Cleared before moving, so later runs skip this block until recenterPending is set
			// again.
			viewer.recenterPending = false;
			// Goes to the cached position only when both cached coordinates are non-zero;
			// otherwise it centres on the current position.
			if (viewer.pendingLatCache != 0.0 && viewer.pendingLonCache != 0.0) {
				viewer.mapManager.goToPosition(new GeoPosition(viewer.pendingLatCache, viewer.pendingLonCache, 0).getLocation(), false);
			} else {
				viewer.mapManager.centerOnPosition(false);				
			}
			viewer.showInfoPanel();
		}
		
		// reset the geocoding throttle values if the info mode was changed
		if (AppConfig.infoMode != viewer.selectedIndex) {
			// selectedIndex remembers the last seen infoMode; zeroing the four pending coordinates
			// resets the references that the next address lookups compare against.
			viewer.selectedIndex = AppConfig.infoMode;
			viewer.pendingLat = viewer.pendingLon = viewer.pendingCursorLat = viewer.pendingCursorLon = 0.0;
		}
		
		// step through the track points as simulated positions
        if (!viewer.mapManager.live) {
        	// pendingAction is the index of the next point to show, and -1 while no playback is
        	// running.
        	if (viewer.pendingAction != -1 && viewer.mapManager.points != null) {
        		float bearing = 0.0f;
        		// Bearing runs from the previous point to this one, so the first point at index 0
        		// keeps bearing 0.
        		if (viewer.pendingAction > 0) {
        			bearing = (float) AppConfig.bearingBetween(viewer.mapManager.points.get(viewer.pendingAction - 1).getGeoPoint(), viewer.mapManager.points.get(viewer.pendingAction).getGeoPoint());
        		}
        		if (viewer.pendingAction <= viewer.mapManager.points.size()) {
        			viewer.mapManager.moveCameraTo(viewer.mapManager.points.get(viewer.pendingAction).getLocation(), true, FixSource.manual, bearing, 0.0f);
        		}
        		// Advances one point per run, which is one per second while the task reposts
        		// itself. For example, with 3 points indices 0, 1 and 2 are shown over three runs,
        		// and then the index reaches 3 and is reset to -1.
        		viewer.pendingAction++;
        		if (viewer.pendingAction >= viewer.mapManager.points.size()) {
        			viewer.pendingAction = -1;
        		}
        	}
        }
		
		// if auto-follow mode was chosen
		// and feature was turned on
		if (Prefs.prefs_auto_follow != 0) {
			// Mode 1 goes to AppConfig's last location and mode 2 centres on the position; other
			// non-zero values do nothing.
			if (Prefs.prefs_auto_follow == 1) {
				viewer.mapManager.goToPosition(AppConfig.getLastLocation(), true);
			} else if (Prefs.prefs_auto_follow == 2) {
				viewer.mapManager.centerOnPosition(true);
			}
		}
		
		/*
		 * If a track is active,
		 * then display its
		 * values in the panel.
		 */
		if (viewer.gpsService.activeTrack != null) {
			// Row 1 shows totals in metric, row 2 the current segment distance plus imperial
			// totals and speed, and row 3 the previous segment length.
			viewer.mapLayout.invalidate();
			viewer.trackIcon.setImageDrawable(viewer.recordIcon);
			viewer.sizeText.setText(AppConfig.formatDistanceMetric(viewer.gpsService.totalDistance));
			viewer.durationText.setText(viewer.gpsService.getDurationText());
			viewer.lengthText.setText(AppConfig.formatDistanceMetric(viewer.gpsService.totalDistance));
			viewer.speedText.setText(AppConfig.formatSpeedKmh(viewer.gpsService.getSpeed(0)));
			viewer.sizeText2.setText(AppConfig.formatDistanceMetric(viewer.gpsService.currentSegment.distance));
			viewer.durationText2.setText("");
			viewer.lengthText2.setText(AppConfig.formatDistanceImperial(viewer.gpsService.totalDistance));
			viewer.speedText2.setText(AppConfig.formatSpeedMph(viewer.gpsService.getSpeed(0)));
			viewer.sizeText3.setText(AppConfig.formatDistanceMetric(viewer.gpsService.previousSegment.length));
			viewer.durationText3.setText("");
			viewer.lengthText3.setText("");
			viewer.speedText3.setText("");
		} else {
			// Without an active track the same widgets show the last stored values next to a grey
			// record icon.
			viewer.trackIcon.setImageDrawable(viewer.recordGreyIcon);
			viewer.sizeText.setText(AppConfig.formatDistanceMetric(viewer.gpsService.lastTotalDistance));
			viewer.durationText.setText(viewer.gpsService.lastDuration);
			viewer.lengthText.setText(AppConfig.formatDistanceMetric(viewer.gpsService.lastTrackLength));
			viewer.speedText.setText(AppConfig.formatSpeedKmh(viewer.gpsService.lastSpeed));
			viewer.sizeText2.setText(AppConfig.formatDistanceMetric(viewer.gpsService.lastSegmentDistance));
			viewer.durationText2.setText("");
			viewer.lengthText2.setText(AppConfig.formatDistanceImperial(viewer.gpsService.lastTrackLength));
			viewer.speedText2.setText(AppConfig.formatSpeedMph(viewer.gpsService.lastSpeed));
			viewer.sizeText3.setText(AppConfig.formatDistanceMetric(viewer.gpsService.lastSegmentLength));
			viewer.durationText3.setText("");
			viewer.lengthText3.setText("");
			viewer.speedText3.setText("");
		}
		
		/*
		 * Display position data in
		 * the parameters panel.
		 */
		final Location l = AppConfig.getLastLocation();
		if (l != null) {
			
			final double latitude = l.getLatitude();
			final double longitude = l.getLongitude();
			
			// move my location marker
			if (viewer.marker != null) {
				viewer.marker.setPosition(new LatLng(latitude, longitude));
			}
			
			// forward the location to the listener
			if (viewer.locationListener != null) {
				// The location is passed to the listener on every run, even when it has not
				// changed since the last run.
				viewer.locationListener.onLocationChanged(l);
			}
			
			viewer.latText.setText(AppConfig.formatLatLon(CoordinateType.ONE, latitude, longitude));
			viewer.lonText.setText(AppConfig.formatLatLon(CoordinateType.TWO, latitude, longitude));
			viewer.altText.setText(AppConfig.formatAltitudeUnits(l.getAltitude()) + " (alt)");
			viewer.utmText.setText(AppConfig.formatUtm(latitude, longitude));
			// Elevation is looked up only when infoMode is 5; when getElevation returns null the
			// previous text stays.
			if (AppConfig.infoMode == 5) {
				final Double ele = AppConfig.getElevation(new GeoPosition(l));
				if (ele != null) {
					viewer.elevText.setText(AppConfig.formatAltitudeUnits(ele.doubleValue()) + " (ele)");
				}
			}
			
			// distance to the current POI
			if (AppConfig.currentDestination != null) {
				// Haversine distance in meters, shown in metric and imperial side by side.
				final double dist = AppConfig.haversineDistance(latitude, longitude, AppConfig.currentDestination.latitude, AppConfig.currentDestination.longitude, "meter");
				final String res = viewer.getString(R.string.dist_to_poi_) + AppConfig.formatDistanceMetric(dist) + "   " + AppConfig.formatDistanceImperial(dist);
				viewer.distText.setText(res);
			} else {
				viewer.distText.setText(R.string.dist_to_poi_na);
			}
			// if cursor selected
			if (AppConfig.currentPoint != null) {
				final double dist = AppConfig.haversineDistance(latitude, longitude, AppConfig.currentPoint.latitude, AppConfig.currentPoint.longitude, "meter");
				final String res = viewer.getString(R.string.dist_to_cursor_) + AppConfig.formatDistanceMetric(dist) + "   " + AppConfig.formatDistanceImperial(dist);
				viewer.distText2.setText(res);
			} else {
				viewer.distText2.setText(R.string.dist_to_cursor_na);
			}
			/*
			 * Reverse geocoding is only done when the rounded
			 * position differs from the last looked up one.
			 */
			if (AppConfig.infoMode ==4) {
				// pendingLat and pendingLon hold the last looked up position. They are updated
				// before the lookup, so a failed or empty lookup is not retried until the rounded
				// position changes.
				if (MapViewerV2.round4(latitude) != MapViewerV2.round4(viewer.pendingLat) || MapViewerV2.round4(longitude) != MapViewerV2.round4(viewer.pendingLon)) {
					// store values so we know a position changed only next time (throttling stuff)
					viewer.pendingLat = latitude;
					viewer.pendingLon = longitude;
					// get information about current location
					final GeoPosition pos = new GeoPosition(latitude, longitude, 0);
					LocationInfo info = viewer.gpsService.getLocationInfo(pos); // includes city and timezone
					String address = "";
					if (info != null && info.track == ConnectionMode.online) {
						// online: use the geocoded address lines
						if (info.geocoded.getAddressLine(1) == null) {
							address = info.geocoded.getAddressLine(0);
						} else {
							address = info.geocoded.getAddressLine(0) + ", " + info.geocoded.getAddressLine(1);
						}
						if (address == null || address.equalsIgnoreCase("")) {
							if (info != null && info.description != null) {
								address = info.description;
							}
						}
						viewer.addressText.setText(address);
					} else {
						// offline values
						if (info == null || info.title.equalsIgnoreCase("Unknown")) {
							viewer.addressText.setText("No city nearby...");
						} else {
							// calculate sunset and sunrise
							String risetime;
							String settime = "";
							// Any exception leaves both times empty, giving the description
							// followed by [ / ].
							try {
								new SunTimes();
								risetime = AppConfig.formatTimeInZone(SunTimes.getSunrise(pos.latitude, pos.longitude, new Date(), TimeZone.getTimeZone(info.address)), info.address, true);
								settime = AppConfig.formatTimeInZone(SunTimes.getSunset(pos.latitude, pos.longitude, new Date(), TimeZone.getTimeZone(info.address)), info.address, true);
							} catch (Exception e) {
								risetime = "";
							}
							viewer.addressText.setText(info.description + " [" + risetime + " / " + settime + "]");
						}
					}
				}
			}
		} else {
			// blank values if no location available
			viewer.latText.setText("");
			viewer.lonText.setText("");
			viewer.altText.setText("");
			viewer.elevText.setText("");
			viewer.utmText.setText("");
			viewer.distText.setText(R.string.dist_to_poi_na);
			viewer.distText2.setText(R.string.dist_to_cursor_na);
			viewer.addressText.setText("");
		}
		
		// map info
		viewer.dimText.setText("Map: " + AppConfig.formatDistanceMetric(viewer.gpsService.viewWidthMeters) + " * " + AppConfig.formatDistanceMetric(viewer.gpsService.viewHeightMeters) + " - " + viewer.gpsService.viewWidthPixels + " * " + viewer.gpsService.viewHeightPixels);
		viewer.dimText2.setText("Map: " + AppConfig.formatDistanceImperial(viewer.gpsService.viewWidthMeters) + " * " + AppConfig.formatDistanceImperial(viewer.gpsService.viewHeightMeters) + " - " + viewer.gpsService.viewWidthPixels + " * " + viewer.gpsService.viewHeightPixels);
		
		/*
		 * Display data of the
		 * cursor position.
		 */
		Location cursorLocation = null;
		if (AppConfig.currentPoint != null) {
			cursorLocation = AppConfig.currentPoint.getLocation();
		}
		if (cursorLocation != null) {
			// latLon holds the cursor latitude and latLat its longitude, in the argument order
			// that formatLatLon and formatUtm take.
			final double latLon = cursorLocation.getLatitude();
			final double latLat = cursorLocation.getLongitude();
			// The nearest point, searched among the map manager's points with its live flag,
			// supplies the altitude; when none is found altText2 keeps its old text.
			final GeoPosition nearest = AppConfig.findNearestPoint(viewer.gpsService,
					viewer.mapManager.points, 
					viewer.mapManager.live,
					latLon, 
					latLat);
			viewer.latText2.setText(AppConfig.formatLatLon(CoordinateType.ONE, latLon, latLat));
			viewer.lonText2.setText(AppConfig.formatLatLon(CoordinateType.TWO, latLon, latLat));
			if (nearest != null) {
				viewer.altText2.setText(AppConfig.formatAltitudeUnits(nearest.altitude) + " (alt)");
			}
			viewer.utmText2.setText(AppConfig.formatUtm(latLon, latLat));
			if (AppConfig.infoMode == 5) {
				final Double ele = AppConfig.getElevation(new GeoPosition(cursorLocation));
				if (ele != null) {
					viewer.elevText2.setText(AppConfig.formatAltitudeUnits(ele.doubleValue()) + " (ele)");
				}
			}
			
			// display address of the selected location
			if (AppConfig.infoMode ==4) {
				// Same throttled lookup as for the current position, but with pendingCursorLat and
				// pendingCursorLon as separate references, so cursor and location lookups do not
				// reset each other.
				if (MapViewerV2.round4(latLon) != MapViewerV2.round4(viewer.pendingCursorLat) || MapViewerV2.round4(latLat) != MapViewerV2.round4(viewer.pendingCursorLon)) {
					// store values so we know a position changed only next time (throttling stuff)
					viewer.pendingCursorLat = latLon;
					viewer.pendingCursorLon = latLat;
					// get information about current location
					final GeoPosition pos = new GeoPosition(latLon, latLat, 0);
					LocationInfo info = viewer.gpsService.getLocationInfo(pos); // includes city and timezone
					String address = "";
					if (info != null && info.track == ConnectionMode.online) {
						// online: use the geocoded address lines
						if (info.geocoded.getAddressLine(1) == null) {
							address = info.geocoded.getAddressLine(0);
						} else {
							address = info.geocoded.getAddressLine(0) + ", " + info.geocoded.getAddressLine(1);
						}
						if (address == null || address.equalsIgnoreCase("")) {
							if (info != null && info.description != null) {
								address = info.description;
							}
						}
						viewer.addressText2.setText(address);
					} else {
						// offline values
						if (info == null || info.title.equalsIgnoreCase("Unknown")) {
							viewer.addressText2.setText("No city nearby...");
						} else {
							// calculate sunset and sunrise
							String risetime;
							String settime = "";
							try {
								new SunTimes();
								risetime = AppConfig.formatTimeInZone(SunTimes.getSunrise(pos.latitude, pos.longitude, new Date(), TimeZone.getTimeZone(info.address)), info.address, true);
								settime = AppConfig.formatTimeInZone(SunTimes.getSunset(pos.latitude, pos.longitude, new Date(), TimeZone.getTimeZone(info.address)), info.address, true);
							} catch (Exception e) {
								risetime = "";
							}
							viewer.addressText2.setText(info.description + " [" + risetime + " / " + settime + "]");
						}
					}
				}
			}
		} else {
			viewer.latText2.setText("");
			viewer.lonText2.setText("");
			viewer.altText2.setText("");
			viewer.elevText2.setText("");
			viewer.utmText2.setText("");
			viewer.addressText2.setText("");
		}
		// Refreshes the map after all panels are filled.
		viewer.mapManager.refresh();
		
		// Errors while invalidating the roses are logged, so they cannot stop the rescheduling
		// below.
		try { 
			if (viewer.headingRose != null) viewer.headingRose.invalidate();
			if (viewer.headingRose2 != null) viewer.headingRose2.invalidate();
		} catch (Exception e) {
			DebugLog.logErrorWithTrace(viewer.logTag, "Error while icon_bear.invalidate", e);
		}
		
		// schedule next run of the map status updater
		if (viewer.serviceReady) {
			// The same Runnable is reposted, so one instance drives the loop; each extra post of
			// it would start another loop.
			viewer.handler.postDelayed(this, 1000L);
		}
	}
}
