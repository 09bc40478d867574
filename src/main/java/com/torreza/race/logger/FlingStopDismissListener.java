/*
 * Cancel handler for the stop-logging dialog, run when it is dismissed without a button, for
 * example with the back key. It does nothing, so logging continues.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class FlingStopDismissListener implements DialogInterface.OnCancelListener
{
    final GpsFlingListener flingListener;

    FlingStopDismissListener( GpsFlingListener flingListener )
    {
	this.flingListener = flingListener;
    }

    @Override
    public final void onCancel( DialogInterface dialog )
    {
    }
}
