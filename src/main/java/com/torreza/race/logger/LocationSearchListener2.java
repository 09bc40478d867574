/*
 * Geocodes the text typed in searchText and animates whichever map view is active to the first
 * match. It then shows a toast with that match's feature name, or a not-found toast when no usable
 * coordinates came back.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;
import android.widget.Toast;

import com.torreza.race.logger.position.GeoPosition;

import java.util.List;

final class LocationSearchListener2 implements
		android.content.DialogInterface.OnClickListener {
	final MapViewer mapViewer;
	final EditText searchText;

	LocationSearchListener2(MapViewer mapviewer, EditText edittext) {
		mapViewer = mapviewer;
		searchText = edittext;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		String search = searchText.getText().toString();
		Geocoder geocoder = new Geocoder(mapViewer, AppConfig.getLocale());
		double d = 0.0D;
		double d1 = 0.0D;
		String searchDesc = "";
		try {
			// Any failure is caught and printed, leaving both coordinates at 0. This includes
			// get(0) on an empty result list, which throws.
			List<Address> addresses = geocoder.getFromLocationName(search, 1);
			Address address = (Address) addresses.get(0);
			if (address.hasLatitude() && address.hasLongitude()) {
				d1 = address.getLatitude();
				d = address.getLongitude();
				searchDesc = address.getFeatureName();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Zero serves as the not-found marker, so both latitude and longitude must be nonzero
		// before the map moves.
		if ((d1 != 0.0D) && (d != 0.0D)) {
			GeoPosition otherPosition = new GeoPosition(d1, d, 0.0D);
			// Each map view takes its own point type, so the position is converted with
			// getGeoPoint for the main view or getOsmGeoPoint for the osm view.
			if (mapViewer.activeMapView.equals(mapViewer.mainMapView)) {
				mapViewer.mainMapView.getController().animateTo(otherPosition.getGeoPoint());
			} else {				
				mapViewer.osmMapView.getController().animateTo(otherPosition.getOsmGeoPoint());
			}
			Toast
					.makeText(mapViewer,
							mapViewer.getString(R.string.showing_) + searchDesc, 1)
					.show();
		} else {
			Toast.makeText(mapViewer, R.string.no_location_found_, Toast.LENGTH_LONG).show();
		}
	}
}
