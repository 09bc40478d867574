/*
 * Dialog listener for the track reset choices. The map is refreshed after every choice.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

import java.util.Date;

final class TrackResetClickListener implements DialogInterface.OnClickListener
{
    final GPS gps;

    TrackResetClickListener(GPS ref)
    {
        gps = ref;
    }

    public final void onClick(final DialogInterface di, final int id)
    {
        // Item 0 only stamps resetAt with the current time. Item 1 clears the stored points and
        // resets the track. Any other id changes nothing before the refresh.
        switch (id)
        {
            // Reset
            case 0:
                gps.gpsService.resetAt = new Date();
                break;
            // Clear the track
            case 1:
                gps.gpsService.trackPoints.clear();
                gps.gpsService.resetTrack();
                break;
        }
        gps.refreshMap();
    }
}
