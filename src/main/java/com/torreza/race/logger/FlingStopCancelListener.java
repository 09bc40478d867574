/*
 * Negative-button handler for the stop-logging dialog. Clicking it does nothing, so the dialog
 * just closes and logging continues.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class FlingStopCancelListener implements DialogInterface.OnClickListener
{
    final GpsFlingListener flingListener;

    FlingStopCancelListener( GpsFlingListener flingListener )
    {
	this.flingListener = flingListener;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which )
    {
    }
}
