/*
 * Refreshes the map viewer's info panels and posts itself again every 1000 ms while
 * runnablePending stays set. Each run applies auto-follow, then fills the track statistics from
 * the running recording or from the loaded file. It then fills the current fix's coordinates,
 * altitude, UTM and distances, the map extent, and the cursor point's details. It reloads the
 * track and redraws the compass roses. Address lookups happen only in info mode 4 and elevation
 * lookups only in mode 5.
 */
package com.torreza.race.logger;

import android.location.Location;
import android.widget.TextView;

import com.torreza.DebugLog;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.weather.SunTimes;

import java.util.Date;
import java.util.TimeZone;

final class MapUpdateTask implements Runnable {
	final MapViewerOfflineNew mapViewer;

	MapUpdateTask(MapViewerOfflineNew viewer) {
		mapViewer = viewer;
	}

	public final void run() {
		// When the info mode changes, the remembered positions are zeroed so that the next mode-4
		// run looks up both addresses again.
		if (AppConfig.infoMode != mapViewer.savedIndex) {
			mapViewer.savedIndex = AppConfig.infoMode;
			mapViewer.unusedLonA = mapViewer.unusedLonB = mapViewer.unusedLatA = mapViewer.unusedLatB = 0D;
		}
		// Auto-follow 1 centers on the last fix and 2 fits the track; any other nonzero value does
		// nothing.
		if (Prefs.prefs_auto_follow != 0) {
			if (Prefs.prefs_auto_follow == 1)
				mapViewer.showLocation(AppConfig.getLastLocation());
			else
			if (Prefs.prefs_auto_follow == 2)
				mapViewer.zoomToTrack();
		}
		// A running recording fills the panels with live figures; otherwise the statistics kept
		// for the loaded file are shown.
		if (mapViewer.gpsService.recordingTrack != null) {
			if (mapViewer.mapView != null)
				mapViewer.mapView.invalidate();
			// The first row is metric. The second row holds imperial figures plus the first log's
			// size, the third holds only the GPX size, and the other cells are blanked.
			mapViewer.iconView.setImageDrawable(mapViewer.recordDrawable);
			mapViewer.sizeText.setText(AppConfig.formatBytes(mapViewer.gpsService.recordedSize));
			mapViewer.durationText.setText(mapViewer.gpsService.getDurationText());
			mapViewer.lengthText.setText(AppConfig.formatDistanceMetric(mapViewer.gpsService.recordedLength));
			mapViewer.speedText.setText(AppConfig.formatSpeedKmh(mapViewer.gpsService.getSpeed(0)));
			mapViewer.sizeText2.setText(AppConfig.formatBytes(mapViewer.gpsService.firstLog.fileSize));
			TextView textview = mapViewer.durationText2;
			String s = "";
			textview.setText(s);
			mapViewer.lengthText2.setText(AppConfig.formatDistanceImperial(mapViewer.gpsService.recordedLength));
			mapViewer.speedText2.setText(AppConfig.formatSpeedMph(mapViewer.gpsService.getSpeed(0)));
			mapViewer.sizeText3.setText(AppConfig.formatBytes(mapViewer.gpsService.gpxWriter.gpxSize));
			mapViewer.durationText3.setText(s);
			mapViewer.lengthText3.setText(s);
			mapViewer.speedText3.setText(s);
		} else {
			// The grey icon shows that no recording is running.
			mapViewer.iconView.setImageDrawable(mapViewer.recordGreyDrawable);
			mapViewer.sizeText.setText(AppConfig.formatBytes(mapViewer.gpsService.loadedSize));
			mapViewer.durationText.setText(mapViewer.gpsService.loadedDuration);
			mapViewer.lengthText.setText(AppConfig.formatDistanceMetric(mapViewer.gpsService.loadedLength));
			mapViewer.speedText.setText(AppConfig.formatSpeedKmh(mapViewer.gpsService.loadedSpeed));
			mapViewer.sizeText2.setText(AppConfig.formatBytes(mapViewer.gpsService.loadedFirstLogSize));
			TextView textview1 = mapViewer.durationText2;
			String emptyText = "";
			textview1.setText(emptyText);
			mapViewer.lengthText2.setText(AppConfig.formatDistanceImperial(mapViewer.gpsService.loadedLength));
			mapViewer.speedText2.setText(AppConfig.formatSpeedMph(mapViewer.gpsService.loadedSpeed));
			mapViewer.sizeText3.setText(AppConfig.formatBytes(mapViewer.gpsService.loadedSecondLogSize));
			mapViewer.durationText3.setText(emptyText);
			mapViewer.lengthText3.setText(emptyText);
			mapViewer.speedText3.setText(emptyText);
		}
		Location lastLocation = AppConfig.getLastLocation();
		if (lastLocation != null) {
			double latitude = lastLocation.getLatitude();
			double longitude = lastLocation.getLongitude();
			mapViewer.latText.setText(AppConfig.formatLatLon(CoordinateType.ONE, latitude, longitude));
			mapViewer.lonText.setText(AppConfig.formatLatLon(CoordinateType.TWO, latitude, longitude));
			mapViewer.altText.setText(AppConfig.formatAltitudeUnits(lastLocation.getAltitude()) + " (alt)");
			mapViewer.utmText.setText(AppConfig.formatUtm(latitude, longitude));
			// Elevation is looked up apart from the fix's own altitude and only in mode 5. On a
			// null result the previous text stays.
			if (AppConfig.infoMode == 5) {
				Double elevation = AppConfig.getElevation(new GeoPosition(lastLocation));
				if (elevation != null)
					mapViewer.eleText.setText(AppConfig.formatAltitudeUnits(elevation.doubleValue()) + " (ele)");
			}
			if (AppConfig.currentDestination != null) {
				// The distance is requested in meters and shown twice, once metric and once
				// imperial, separated by three spaces.
				double poiDistance = AppConfig.haversineDistance(latitude, longitude, AppConfig.currentDestination.latitude, AppConfig.currentDestination.longitude, "meter");
				String poiText = mapViewer.getString(R.string.dist_to_poi_) + AppConfig.formatDistanceMetric(poiDistance) + "   " + AppConfig.formatDistanceImperial(poiDistance);
				mapViewer.distText.setText(poiText);
			} else {
				mapViewer.distText.setText(R.string.dist_to_poi_na);
			}
			if (AppConfig.currentPoint != null) {
				double cursorDistance = AppConfig.haversineDistance(latitude, longitude, AppConfig.currentPoint.latitude, AppConfig.currentPoint.longitude, "meter");
				String cursorText = mapViewer.getString(R.string.dist_to_cursor_) + AppConfig.formatDistanceMetric(cursorDistance) + "   " + AppConfig.formatDistanceImperial(cursorDistance);
				mapViewer.distText2.setText(cursorText);
			} else {
				mapViewer.distText2.setText(R.string.dist_to_cursor_na);
			}
			// The address is looked up only when the fix differs from the last looked-up position
			// after roundTo4Decimals is applied to each coordinate. The new position is then
			// remembered, so a fix that stays still is not looked up every second.
			if (AppConfig.infoMode == 4 && (MapViewerOfflineNew.roundTo4Decimals(latitude) != MapViewerOfflineNew.roundTo4Decimals(mapViewer.unusedLatA) || MapViewerOfflineNew.roundTo4Decimals(longitude) != MapViewerOfflineNew.roundTo4Decimals(mapViewer.unusedLonA))) {
				mapViewer.unusedLatA = latitude;
				mapViewer.unusedLonA = longitude;
				GeoPosition geoposition = new GeoPosition(latitude, longitude, 0.0D);
				LocationInfo locationinfo = mapViewer.gpsService.getLocationInfo(geoposition);
				// An online result shows the first one or two address lines, or the description
				// when they are empty. An offline result for a known place shows its description
				// with today's sunrise and sunset, using locationinfo.address as the time-zone ID.
				if (locationinfo.track == ConnectionMode.online) {
					String addressLine;
					// A null second line means only one line exists, so the comma join is skipped.
					if (locationinfo.geocoded.getAddressLine(1) == null)
						addressLine = locationinfo.geocoded.getAddressLine(0);
					else
						addressLine = locationinfo.geocoded.getAddressLine(0) + ", " + locationinfo.geocoded.getAddressLine(1);
					String displayText = addressLine;
					if (displayText == null || displayText.equalsIgnoreCase(""))
					{
						if (locationinfo != null && locationinfo.description != null)
							displayText = locationinfo.description;
					}
					mapViewer.addressText.setText(displayText);
				} else if (locationinfo != null && !locationinfo.title.equalsIgnoreCase("Unknown")) {
					String sunsetText = "";
					String sunriseText;
					// If either sun time fails, both parts come out empty, because sunsetText
					// starts empty and the catch clears sunriseText.
					try {
						new SunTimes();
						sunriseText = AppConfig.formatTimeInZoneShort(SunTimes.getSunrise(geoposition.latitude, geoposition.longitude, new Date(), TimeZone.getTimeZone(locationinfo.address)), locationinfo.address, true);
						sunsetText = AppConfig.formatTimeInZoneShort(SunTimes.getSunset(geoposition.latitude, geoposition.longitude, new Date(), TimeZone.getTimeZone(locationinfo.address)), locationinfo.address, true);
					} catch (Exception exception) {
						sunriseText = "";
					}
					mapViewer.addressText.setText(locationinfo.description + " [" + sunriseText + " / " + sunsetText + "]");
				} else {
					TextView addressView = mapViewer.addressText;
					String noCityText = "No city nearby...";
					addressView.setText(noCityText);
				}
			}
		} else {
			// Without a fix, every fix-derived field is blanked and both distances show their
			// not-available text.
			mapViewer.latText.setText("");
			mapViewer.lonText.setText("");
			mapViewer.altText.setText("");
			mapViewer.eleText.setText("");
			mapViewer.utmText.setText("");
			mapViewer.distText.setText(R.string.dist_to_poi_na);
			mapViewer.distText2.setText(R.string.dist_to_cursor_na);
			mapViewer.addressText.setText("");
		}
		// Map extent is shown as metric width and height, followed by the width * height in pixels.
		// dimText2 repeats it in imperial.
		mapViewer.dimText.setText("Map: " + AppConfig.formatDistanceMetric(mapViewer.gpsService.viewWidthMeters) + " * " + AppConfig.formatDistanceMetric(mapViewer.gpsService.viewHeightMeters) + " - " + mapViewer.gpsService.viewWidthPixels + " * " + mapViewer.gpsService.viewHeightPixels);
		mapViewer.dimText2.setText("Map: " + AppConfig.formatDistanceImperial(mapViewer.gpsService.viewWidthMeters) + " * " + AppConfig.formatDistanceImperial(mapViewer.gpsService.viewHeightMeters) + " - " + mapViewer.gpsService.viewWidthPixels + " * " + mapViewer.gpsService.viewHeightPixels);
		// The second panel describes the cursor point. Its altitude comes from the track point
		// that findNearestPoint returns for the viewer's pendingTracks and liveMode.
		Location location = null;
		if (AppConfig.currentPoint != null)
			location = AppConfig.currentPoint.getLocation();
		if (location != null) {
			double cursorLatitude = location.getLatitude();
			double cursorLongitude = location.getLongitude();
			GeoPosition nearestPoint = AppConfig.findNearestPoint(mapViewer.gpsService, mapViewer.pendingTracks, mapViewer.liveMode, cursorLatitude, cursorLongitude);
			mapViewer.latText2.setText(AppConfig.formatLatLon(CoordinateType.ONE, cursorLatitude, cursorLongitude));
			mapViewer.lonText2.setText(AppConfig.formatLatLon(CoordinateType.TWO, cursorLatitude, cursorLongitude));
			// When no nearest point is found, the altitude text keeps its previous value.
			if (nearestPoint != null)
				mapViewer.altText2.setText(AppConfig.formatAltitudeUnits(nearestPoint.altitude) + " (alt)");
			mapViewer.utmText2.setText(AppConfig.formatUtm(cursorLatitude, cursorLongitude));
			if (AppConfig.infoMode == 5) {
				Double cursorElevation = AppConfig.getElevation(new GeoPosition(location));
				if (cursorElevation != null)
					mapViewer.eleText2.setText(AppConfig.formatAltitudeUnits(cursorElevation.doubleValue()) + " (ele)");
			}
			// This is the same rounded-change check as for the fix. It uses the separate B fields
			// so the two lookups do not reset each other.
			if (AppConfig.infoMode == 4 && (MapViewerOfflineNew.roundTo4Decimals(cursorLatitude) != MapViewerOfflineNew.roundTo4Decimals(mapViewer.unusedLatB) || MapViewerOfflineNew.roundTo4Decimals(cursorLongitude) != MapViewerOfflineNew.roundTo4Decimals(mapViewer.unusedLonB))) {
				mapViewer.unusedLatB = cursorLatitude;
				mapViewer.unusedLonB = cursorLongitude;
				GeoPosition cursorPosition = new GeoPosition(cursorLatitude, cursorLongitude, 0.0D);
				LocationInfo cursorInfo = mapViewer.gpsService.getLocationInfo(cursorPosition);
				if (cursorInfo.track == ConnectionMode.online) {
					String cursorAddress;
					if (cursorInfo.geocoded.getAddressLine(1) == null)
						cursorAddress = cursorInfo.geocoded.getAddressLine(0);
					else
						cursorAddress = cursorInfo.geocoded.getAddressLine(0) + ", " + cursorInfo.geocoded.getAddressLine(1);
					mapViewer.addressText2.setText(cursorAddress);
				} else if (cursorInfo != null && !cursorInfo.title.equalsIgnoreCase("Unknown"))
					mapViewer.addressText2.setText(cursorInfo.description);
				else
					mapViewer.addressText2.setText("No city nearby...");
			}
		} else {
			mapViewer.latText2.setText("");
			mapViewer.lonText2.setText("");
			mapViewer.altText2.setText("");
			mapViewer.eleText2.setText("");
			mapViewer.utmText2.setText("");
			mapViewer.addressText2.setText("");
		}
		mapViewer.loadTrack();
		// A failure while redrawing the compass roses is only logged and does not stop the
		// rescheduling below.
		try {
			if (mapViewer.rose1 != null)
				mapViewer.rose1.invalidate();
			if (mapViewer.rose2 != null)
				mapViewer.rose2.invalidate();
		} catch (Exception exception) {
			DebugLog.logErrorWithTrace(mapViewer.logTag, "Error while icon_bear.invalidate", exception);
		}
		// Clearing runnablePending ends the loop, since the task posts itself only while the flag
		// is set.
		if (mapViewer.runnablePending)
			mapViewer.handler.postDelayed(this, 1000L);
	}
}
