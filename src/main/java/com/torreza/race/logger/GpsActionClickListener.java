/*
 * Dialog button listener that exits the app through gps.exitApp, whatever button id is passed.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class GpsActionClickListener implements DialogInterface.OnClickListener
{
    final GPS gps;

    GpsActionClickListener(GPS ref)
    {
        gps = ref;
    }

    public final void onClick(final DialogInterface di, final int id)
    {gps.exitApp();}
}
