/*
 * Dialog button listener with an empty body, so pressing the button runs nothing beyond the
 * dialog's own dismissal.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class GpsNoOpClickListener implements DialogInterface.OnClickListener
{
    final GPS gps;

    GpsNoOpClickListener(GPS ref)
    {
        gps = ref;
    }

    public final void onClick(final DialogInterface di, final int id)
    {

    }
}
