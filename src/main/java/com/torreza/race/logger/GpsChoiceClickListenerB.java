/*
 * Single-choice dialog listener that passes the chosen item index straight to gps.setMapMode, with
 * no range check here.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class GpsChoiceClickListenerB implements DialogInterface.OnClickListener
{
    final GPS gps;

    GpsChoiceClickListenerB(GPS ref)
    {
        gps = ref;
    }

    public final void onClick(final DialogInterface dialog, final int pos)
    {
        gps.setMapMode(pos);
    }
}
