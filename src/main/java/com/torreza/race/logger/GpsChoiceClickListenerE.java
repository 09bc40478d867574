/*
 * Single-choice dialog listener that passes the chosen item index straight to gps.setMapZoom, with
 * no range check here.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class GpsChoiceClickListenerE implements DialogInterface.OnClickListener
{
    final GPS gps;

    GpsChoiceClickListenerE(GPS ref)
    {
        gps = ref;
    }

    public final void onClick(final DialogInterface dialog, final int pos)
    {
        gps.setMapZoom(pos);
    }
}
