/*
 * Single-choice dialog listener that passes the chosen item index straight to gps.setMapTilt, with
 * no range check here.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class GpsChoiceClickListenerD implements DialogInterface.OnClickListener
{
    final GPS gps;

    GpsChoiceClickListenerD(GPS ref)
    {
        gps = ref;
    }

    public final void onClick(final DialogInterface dialog, final int pos)
    {
        gps.setMapTilt(pos);
    }
}
