/*
 * Single-choice dialog listener that passes the chosen item index straight to gps.setMapFollow,
 * with no range check here.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class GpsChoiceClickListener implements DialogInterface.OnClickListener
{
    final GPS gps;

    GpsChoiceClickListener(GPS ref)
    {
        gps = ref;
    }

    public final void onClick(final DialogInterface dialog, final int pos)
    {
        gps.setMapFollow(pos);
    }
}
