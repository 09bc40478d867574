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

/**
 * Saves a typed place. Editing an existing marker removes its old entry before saving anew.
 */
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
	
	SavePlaceClickListener(Spinner spinner, EditText edittext,
			EditText edittext1, EditText edittext2, EditText edittext3,
			Context context1, boolean flag, GPSService gpsservice,
			PositionMarker positionmarker, Dialog dialog1, Runnable runnable,
			Handler handler1) {
		
		modeSpinner = spinner;
		nameField = edittext;
		latField = edittext1;
		lonField = edittext2;
		altField = edittext3;
		context = context1;
		useCurrent = flag;
		service = gpsservice;
		marker = positionmarker;
		dialog = dialog1;
		onDone = runnable;
		handler = handler1;
	}

	public final void onClick(View view) {
		// The mode index picks which lists are cleared: 0 both, 1 pois only, 2 visited or places
		// only.
		int i = (int) modeSpinner.getSelectedItemId();
		String s = nameField.getText().toString();
		double d = 0;
		double d1 = 0;
		double d2 = 0;
		// All three fields must parse. On failure a toast shows, nothing is saved and the dialog
		// stays open.
		try {
			d = Double.parseDouble(latField.getText().toString());
			d1 = Double.parseDouble(lonField.getText().toString());
			d2 = Double.parseDouble(altField.getText().toString());
		} catch (NumberFormatException numberformatexception) {
			Toast.makeText(context, R.string.invalid_lat_lon_, Toast.LENGTH_LONG).show();
			return;
		}
		// The typed point only becomes the previous point. The saved location is
		// AppConfig.currentPoint's.
		if (useCurrent) {
			AppConfig.setPreviousPoint(new GeoPosition(d, d1, d2));
			service.savePoint(AppConfig.currentPoint.getLocation(), i, s, false);
		} else {		
			GeoPosition geoposition = new GeoPosition(d, d1, d2);
			Location location = AppConfig.getLastLocation();
			if (location != null && marker == null) {
				double d3 = AppConfig.haversineDistance(geoposition.latitude,
						geoposition.longitude, location.getLatitude(),
						location.getLongitude(), "meter");
				// A new place within 5 m of the last fix is saved with the flag set, e.g. 3 m
				// gives true and 8 m gives false.
				if (d3 < 5D)
					service.savePoint(geoposition.getLocation(),
							i, s, true);
				else
					service.savePoint(geoposition.getLocation(),
							i, s, false);
			} else {
				// Remove the first entry with the marker's name before saving it anew (a new place
				// typed before any fix has no marker and no old entry)
				if (marker != null && (i == 0 || i == 1)) {
					String s1 = marker.name;
					for (Iterator<GeoPosition> iterator1 = service.pois
							.iterator(); iterator1.hasNext();) {
						GeoPosition geoposition1 = iterator1.next();
						// Only the first case-insensitive name match is removed. The break stops
						// iteration right after removing, before the iterator is used again.
						if (geoposition1.name.equalsIgnoreCase(s1)) {
							service.pois.remove(geoposition1);
							break;
						}
					}
				}
				if (marker != null && (i == 0 || i == 2)) {
					String s2 = marker.name;
					// useVisited decides whether visitedPois or placesList holds the old entry.
					if (service.useVisited) {
						for (Iterator<GeoPosition> iterator2 = service.visitedPois
								.iterator(); iterator2.hasNext();) {
							GeoPosition geoposition2 = iterator2.next();
							if (geoposition2.name.equalsIgnoreCase(s2)) {
								service.visitedPois.remove(geoposition2);
								break;
							}
						}
					} else {
						for (Iterator<GeoPosition> iterator3 = service.placesList
								.iterator(); iterator3.hasNext();) {
							GeoPosition geoposition2 = iterator3.next();
							if (geoposition2.name.equalsIgnoreCase(s2)) {
								service.placesList.remove(geoposition2);
								break;
							}
						}
					}
				}
				service.savePoint(geoposition.getLocation(),
						i, s, false);
			}		
		}
		dialog.cancel();
		// onDone runs 100 ms after the dialog is cancelled, and only if both it and the handler
		// are set.
		if (onDone != null && handler != null)
			handler.postDelayed(onDone, 100L);
	}
}
