/*
 * Handles a pick in the chooser built by LocationSearchListener. The chosen index selects a
 * LocationInfo, whose coordinates become gps.positionProvider before the map mode is switched and
 * a toast names the place.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.widget.Toast;

import com.torreza.race.logger.position.GeoPosition;

import java.util.List;

final class LocationChoiceListener
	implements DialogInterface.OnClickListener
{
	final LocationSearchListener owner;
	final List locations;

	LocationChoiceListener(LocationSearchListener owner, List locations)
	{
		this.owner = owner;
		this.locations = locations;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		LocationInfo location = (LocationInfo)this.locations.get(which);
		double lat = location.latitude;
		double lon = location.longitude;
		// A latitude or longitude of exactly 0.0 counts as no coordinates, and the click is
		// ignored, leaving positionProvider as the search left it.
		if ((lat != 0.0D) && (lon != 0.0D))
			this.owner.gps.positionProvider = new GeoPosition(lat, lon, 0.0D);
		else
			return;
		if (this.owner.gps.positionProvider != null)
		{
			// Online entries go through applyMapMode with a zoom argument; offline entries only
			// through setMapMode.
			if (location.track == ConnectionMode.online)
				this.owner.gps.applyMapMode(3, 17.0F);
			else
				this.owner.gps.setMapMode(3);
			Toast.makeText(this.owner.gps, this.owner.gps.getString(R.string.showing_) + this.owner.gps.positionProvider.name, Toast.LENGTH_LONG).show();
		}
	}
}
