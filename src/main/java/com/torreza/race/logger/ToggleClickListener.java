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
		gps.satViewAlt.altMode = (!gps.satViewAlt.altMode);
		gps.satSignalAlt.altMode = gps.satViewAlt.altMode;
	}
}
