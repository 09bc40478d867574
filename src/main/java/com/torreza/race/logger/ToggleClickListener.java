/*
 * Each click flips satViewAlt.sourceActive and copies the new value to
 * satSignalAlt.dataSourceActive, so the two flags match after every click.
 */
package com.torreza.race.logger;

import android.view.View;

final class ToggleClickListener
	implements View.OnClickListener
{
	final GPS gps;

	ToggleClickListener(GPS paramGPS)
	{
		this.gps = paramGPS;
	}

	public final void onClick(View paramView)
	{
		gps.satViewAlt.sourceActive = (!gps.satViewAlt.sourceActive);
		gps.satSignalAlt.dataSourceActive = gps.satViewAlt.sourceActive;
	}
}
