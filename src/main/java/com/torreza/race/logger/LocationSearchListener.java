/*
 * Runs a location search for the EditText's text when the dialog button is clicked. Pro-level
 * users first get one geocoder match, set as gps.positionProvider. gpsService.searchLocations then
 * searches near the last known location, and the geocoder match is appended as an online entry.
 * One result moves the map directly, several open a chooser handled by LocationChoiceListener, and
 * none shows a "not found" toast.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.widget.EditText;
import android.widget.Toast;

import com.torreza.race.logger.position.GeoPosition;

import java.util.ArrayList;
import java.util.List;

final class LocationSearchListener
	implements DialogInterface.OnClickListener
{
	final GPS gps;
	final EditText text;

	LocationSearchListener(GPS paramGPS, EditText paramEditText)
	{
		this.gps = paramGPS;
		this.text = paramEditText;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		String query = this.text.getText().toString();
		double lat = 0.0D;
		double lon = 0.0D;
		// Reset first, so a non-null positionProvider below means this search's geocoder lookup
		// found coordinates.
		gps.positionProvider = null;
		// Geocoding runs only when the stored user level is at least the pro level.
		if (Prefs.prefs_user_lvl >= UserLevel.pro.getLevel())
		{
			Geocoder localGeocoder = new Geocoder(this.gps, AppConfig.getLocale());
			String featureName = "";
			try
			{
				// At most one match is requested; an empty list makes get(0) throw, which the
				// catch absorbs, leaving lat and lon at 0.0.
				List<Address> localList = localGeocoder.getFromLocationName(query, 1);
				Address localAddress = localList.get(0);
				if ((localAddress.hasLatitude()) && (localAddress.hasLongitude()))
				{
					lat = localAddress.getLatitude();
					lon = localAddress.getLongitude();
					featureName = localAddress.getFeatureName();
				}
			}
			catch (Exception localException)
			{
				// A geocoder failure is only printed, and the search goes on with the local
				// results.
				localException.printStackTrace();
			}
			// 0.0 in either coordinate counts as no match, so a real match on the equator or the
			// prime meridian is dropped.
			if ((lat != 0.0D) && (lon != 0.0D))
			{
				this.gps.positionProvider = new GeoPosition(lat, lon, 0.0D);
				this.gps.positionProvider.name = featureName;
			}
		}
		Location localLocation = AppConfig.getLastLocation();
		// lat and lon are reused as the search centre: the last known location if there is one,
		// otherwise 0.0, 0.0.
		lat = 0.0D;
		lon = 0.0D;
		if (localLocation != null)
		{
			lat = localLocation.getLatitude();
			lon = localLocation.getLongitude();
		}
		// This list is appended to below, so searchLocations must return a modifiable list.
		List<LocationInfo> locations = this.gps.gpsService.searchLocations(query, lat, lon);
		if (this.gps.positionProvider != null)
		{
			LocationInfo localLocationInfo = new LocationInfo();
			localLocationInfo.title = this.gps.positionProvider.name;
			localLocationInfo.latitude = this.gps.positionProvider.latitude;
			localLocationInfo.longitude = this.gps.positionProvider.longitude;
			localLocationInfo.track = ConnectionMode.online;
			// Without an address, the nearest offline location to the match supplies one for the
			// chooser label.
			if (localLocationInfo.address == null)
			{
				GeoPosition localGeoPosition = new GeoPosition(localLocationInfo.latitude, localLocationInfo.longitude, 0.0D);
				LocationInfo nearest = gps.gpsService.findLocation(localGeoPosition, ConnectionMode.offline, false);
				if (nearest != null)
					localLocationInfo.address = nearest.address;
			}
			// The geocoder match is placed after all local results.
			locations.add(localLocationInfo);
		}
		if (locations.size() > 0)
		{

			// A single result skips the chooser; it is shown only if both coordinates are
			// non-zero, otherwise nothing happens.
			if (locations.size() == 1)
			{
				lat = locations.get(0).latitude;
				lon = locations.get(0).longitude;
				String title = locations.get(0).title;
				if ((lat != 0.0D) && (lon != 0.0D))
				{
					gps.positionProvider = new GeoPosition(lat, lon, 0.0D);
					if (locations.get(0).track == ConnectionMode.online)
						gps.applyMapMode(3, 17.0F);
					else
						gps.setMapMode(3);
					Toast.makeText(this.gps, this.gps.getString(R.string.showing_) + title, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				// Labels read "title [address]" or just "title", with " *" for online entries; an
				// online match titled Park at Main St becomes "Park [Main St] *".
				List<String> localList = new ArrayList<String>();
				for (LocationInfo locationInfo : locations)
				{
					String label;
					if ( locationInfo.address != null)
						label = locationInfo.title + " [" + locationInfo.address + "]";
					else
						label = locationInfo.title;
					if (locationInfo.track == ConnectionMode.online)
						label = label + " *";
					localList.add(label);
				}
				CharSequence[] arrayOfCharSequence = (CharSequence[])localList.toArray(new CharSequence[localList.size()]);
				AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.gps);
				localBuilder.setTitle("Select location to show");
				// The chooser gets the same list, so each clicked index maps to the LocationInfo
				// at that position.
				localBuilder.setItems(arrayOfCharSequence, new LocationChoiceListener(this, locations));
				localBuilder.show();
			}
		}
		else
		{
			Toast.makeText(this.gps, R.string.no_location_found_, Toast.LENGTH_LONG).show();
		}
	}
}
