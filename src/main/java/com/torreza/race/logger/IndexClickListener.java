/*
 * Click listener bound to one fixed value that it passes to gps.handleMenuItem on every click, so
 * one class can serve many buttons.
 */
package com.torreza.race.logger;

import android.view.View;

final class IndexClickListener
	implements View.OnClickListener
{
	final GPS gps;
	final int index;

	IndexClickListener(GPS paramGPS, int paramInt)
	{
		this.gps = paramGPS;
		this.index = paramInt;
	}

	public final void onClick(View paramView)
	{
		this.gps.handleMenuItem(this.index);
	}
}
