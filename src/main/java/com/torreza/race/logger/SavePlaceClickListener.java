/*
 * Saves a named place from the dialog's latitude, longitude and altitude fields through
 * GPSService.savePoint, using the spinner's selected item id as the save mode. Unparsable numbers
 * show a toast and leave the dialog open. For a new place with a known last location, the point is
 * flagged when it lies within 5 metres of that location. When an existing marker is edited, its
 * old entries are first removed by name from the lists its mode covers. On success the dialog is
 * cancelled and onDone is posted 100 ms later.
 */
package com.torreza.race.logger;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.position.PositionMarker;

import java.util.Iterator;

final class SavePlaceClickListener implements android.view.View.OnClickListener {
	final Spinner modeSpinner;
	final EditText nameField;
	final EditText latField;
	final EditText lonField;
	final EditText altField;
	final Context context;
	final boolean useCurrent;	
	final GPSService service;
	final PositionMarker marker;
	final Dialog dialog;
	final Runnable onDone;
	final Handler handler;
	
	SavePlaceClickListener(Spinner modeSpinner, EditText nameField,
			EditText latField, EditText lonField, EditText altField,
			Context context, boolean useCurrent, GPSService service,
			PositionMarker marker, Dialog dialog, Runnable onDone,
			Handler handler) {
		
		this.modeSpinner = modeSpinner;
		this.nameField = nameField;
		this.latField = latField;
		this.lonField = lonField;
		this.altField = altField;
		this.context = context;
		this.useCurrent = useCurrent;
		this.service = service;
		this.marker = marker;
		this.dialog = dialog;
		this.onDone = onDone;
		this.handler = handler;
	}

	public final void onClick(View view) {
		// The item id is cast to int; modes 0, 1 and 2 decide which lists are cleaned below.
		int mode = (int) modeSpinner.getSelectedItemId();
		String name = nameField.getText().toString();
		// These zeros are never saved, because any parse failure returns before they are used.
		double lat = 0;
		double lon = 0;
		double alt = 0;
		try {
			lat = Double.parseDouble(latField.getText().toString());
			lon = Double.parseDouble(lonField.getText().toString());
			alt = Double.parseDouble(altField.getText().toString());
		} catch (NumberFormatException e) {
			Toast.makeText(context, R.string.invalid_lat_lon_, Toast.LENGTH_LONG).show();
			return;
		}
		// The typed point only becomes the previous point. The saved location is
		// AppConfig.currentPoint's.
		if (useCurrent) {
			AppConfig.setPreviousPoint(new GeoPosition(lat, lon, alt));
			service.savePoint(AppConfig.currentPoint.getLocation(), mode, name, false);
		} else {		
			GeoPosition position = new GeoPosition(lat, lon, alt);
			Location location = AppConfig.getLastLocation();
			// Only a new place, one with no marker, that has a last location gets the proximity
			// check.
			if (location != null && marker == null) {
				double distance = AppConfig.haversineDistance(position.latitude,
						position.longitude, location.getLatitude(),
						location.getLongitude(), "meter");
				// For example, a typed point 3 m from the last location is saved with the last
				// argument true, and one 12 m away is saved with false.
				if (distance < 5D)
					service.savePoint(position.getLocation(),
							mode, name, true);
				else
					service.savePoint(position.getLocation(),
							mode, name, false);
			} else {
				// Remove the first entry with the marker's name before saving it anew (a new place
				// typed before any fix has no marker and no old entry)
				if (marker != null && (mode == 0 || mode == 1)) {
					for (Iterator<GeoPosition> iterator = service.pois
							.iterator(); iterator.hasNext();) {
						GeoPosition poi = iterator.next();
						if (poi.name.equalsIgnoreCase(marker.name)) {
							service.pois.remove(poi);
							// The loop ends straight after the direct remove, so the iterator is
							// never advanced over the changed list, and at most one entry is
							// removed.
							break;
						}
					}
				}
				// Modes 0 and 2 also remove the entry from visitedPois or from placesList, chosen
				// by service.useVisited, so mode 0 cleans two lists.
				if (marker != null && (mode == 0 || mode == 2)) {
					if (service.useVisited) {
						for (Iterator<GeoPosition> iterator = service.visitedPois
								.iterator(); iterator.hasNext();) {
							GeoPosition poi = iterator.next();
							if (poi.name.equalsIgnoreCase(marker.name)) {
								service.visitedPois.remove(poi);
								break;
							}
						}
					} else {
						for (Iterator<GeoPosition> iterator = service.placesList
								.iterator(); iterator.hasNext();) {
							GeoPosition poi = iterator.next();
							if (poi.name.equalsIgnoreCase(marker.name)) {
								service.placesList.remove(poi);
								break;
							}
						}
					}
				}
				service.savePoint(position.getLocation(),
						mode, name, false);
			}		
		}
		// This is reached only after all three fields have parsed.
		dialog.cancel();
		// onDone runs 100 ms later on the handler's thread, and only when both onDone and the
		// handler were supplied.
		if (onDone != null && handler != null)
			handler.postDelayed(onDone, 100L);
	}
}
