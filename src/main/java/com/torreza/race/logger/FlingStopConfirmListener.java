/*
 * Positive-button handler for the stop-logging confirmation. It reaches through the fling listener
 * to the GPS activity's service and stops the current log, passing null for both arguments.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class FlingStopConfirmListener implements DialogInterface.OnClickListener
{
    final GpsFlingListener flingListener;

    FlingStopConfirmListener( GpsFlingListener flingListener )
    {
	this.flingListener = flingListener;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which )
    {
	this.flingListener.gps.gpsService.stopLogging(null, null);
    }
}
