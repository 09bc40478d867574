/*
 * Dialog cancel listener with an empty body, so cancelling triggers no action of its own.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class GpsNoOpCancelListener implements DialogInterface.OnCancelListener
{
    final GPS gps;

    GpsNoOpCancelListener(GPS ref)
    {
        gps = ref;
    }

    public final void onCancel(final DialogInterface di)
    {

    }
}
