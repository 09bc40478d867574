/*
 * Turns the text typed into a dialog's search field into a map location. When the dialog button is
 * pressed, it geocodes the query with the app's locale and takes the first match. It then moves
 * the MapViewerV2 map there and shows a toast with the place's feature name, or a "no location
 * found" toast when nothing usable comes back.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;
import android.widget.Toast;

import com.torreza.race.logger.position.GeoPosition;

final class AddressSearchClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final MapViewerV2 mapViewer;
    final EditText searchField;

    AddressSearchClickListener(MapViewerV2 mapviewerv2, EditText edittext)
    {
        mapViewer = mapviewerv2;
        searchField = edittext;
    }

    public final void onClick(DialogInterface dialoginterface, int which)
    {
        String query;
        query = searchField.getText().toString();
        // The viewer serves as the Context for the Geocoder, and AppConfig supplies the locale, so
        // results are worded in the app's language rather than the device's.
        Geocoder geocoder = new Geocoder(mapViewer, AppConfig.getLocale());
        double longitude = 0.0D;
        double latitude = 0.0D;
        String featureName;
        try
        {
            // Asks for at most one result. An empty result list makes get(0) throw, and that lands
            // in the catch below along with any I/O error, leaving both coordinates at zero.
            Address address = (Address)geocoder.getFromLocationName(query, 1).get(0);
            if (address.hasLatitude() && address.hasLongitude())
            {
                latitude = address.getLatitude();
                longitude = address.getLongitude();
                featureName = address.getFeatureName();
            } else
            {
                latitude = 0.0D;
                featureName = "";
                longitude = 0.0D;
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            featureName = "";
        }
        // A zero in either coordinate counts as "not found", so a real match lying exactly on the
        // equator or the prime meridian also gets the no-location toast.
        if (latitude != 0.0D && longitude != 0.0D)
        {
            GeoPosition geoposition = new GeoPosition(latitude, longitude, 0.0D);
            mapViewer.mapManager.goToPosition(geoposition.getLocation(), true);
            Toast.makeText(mapViewer, mapViewer.getString(R.string.showing_) + featureName, Toast.LENGTH_LONG).show();
            return;
        } else
        {
            Toast.makeText(mapViewer, mapViewer.getString(R.string.no_location_found_), Toast.LENGTH_LONG).show();
            return;
        }
    }
}
