/*
 * Single-choice dialog listener that passes the chosen item index straight to gps.setMapBearing,
 * with no range check here.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class GpsChoiceClickListenerC implements DialogInterface.OnClickListener
{
    final GPS gps;

    GpsChoiceClickListenerC(GPS ref)
    {
        gps = ref;
    }

    public final void onClick(final DialogInterface dialog, final int pos)
    {
        gps.setMapBearing(pos);
    }
}
