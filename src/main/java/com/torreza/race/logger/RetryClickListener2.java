/*
 * Retry button listener that posts a RetryRestartRunnable, so the restart runs only after the
 * click callback has returned.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class RetryClickListener2 implements DialogInterface.OnClickListener
{
    final GPS gps;

    RetryClickListener2(GPS ref)
    {
        gps = ref;
    }

    public final void onClick(final DialogInterface dialog, final int which)
    {
        final Runnable ra = new RetryRestartRunnable(this);
        gps.uiHandler.post(ra);
    }
}
