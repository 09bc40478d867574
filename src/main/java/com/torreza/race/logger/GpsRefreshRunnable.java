/*
 * Runnable that calls gps.refreshMenuTitles whenever it is run.
 */
package com.torreza.race.logger;

final class GpsRefreshRunnable
	implements Runnable
{
	final GPS gps;

	GpsRefreshRunnable(GPS paramGPS)
	{
		this.gps = paramGPS;
	}

	public final void run()
	{
		this.gps.refreshMenuTitles();
	}
}
