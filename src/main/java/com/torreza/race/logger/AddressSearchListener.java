/*
 * Dialog button handler that geocodes the text typed in addressField and, on a hit, recenters the
 * offline map there. onClick asks Geocoder for at most one match in AppConfig's locale and copies
 * its coordinates and feature name. It then either sets the map centre and toasts the place name,
 * or toasts that no location was found.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;
import android.widget.Toast;

import com.torreza.race.logger.position.GeoPosition;

import java.util.List;

final class AddressSearchListener implements DialogInterface.OnClickListener {
        final MapViewerOfflineNew mapViewer;
        final EditText addressField;

		AddressSearchListener(final MapViewerOfflineNew mapViewer, final EditText add) {
			this.mapViewer = mapViewer;
			addressField = add;
		}

		@Override
        public final void onClick(final DialogInterface dialog, final int which) {
            List<Address> results;
            // Zero acts as the not-found marker: every path that sets no coordinates, including a
            // thrown exception, ends in the no-location toast.
            double latitude = 0;
            double longitude = 0;
            String locName = "";

            final String locationName = addressField.getText().toString();

            final Geocoder geocoderSelected = new Geocoder(mapViewer, AppConfig.getLocale());

            try {
                results = geocoderSelected.getFromLocationName(locationName, 1);
                // An empty result list makes get(0) throw; the catch below absorbs it and the
                // coordinates stay at zero.
                final Address address = results.get(0);
                if (address.hasLatitude() && address.hasLongitude()) {
                    latitude = address.getLatitude();
                    longitude = address.getLongitude();
                    locName = address.getFeatureName();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            // A result whose latitude or longitude is exactly zero is also handled as not found.
            if ((latitude != 0) && (longitude != 0)) {
            	
                final GeoPosition geoPositionGoto = new GeoPosition(latitude, longitude, 0.0);
                
                mapViewer.mapView.getModel().mapViewPosition.setCenter(geoPositionGoto.getMapsforgePoint());
                Toast.makeText(mapViewer, mapViewer.getString(R.string.showing_) 
                	+ locName, Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(mapViewer, mapViewer
                	.getString(R.string.no_location_found_), Toast.LENGTH_LONG).show();
            }
        }
}
