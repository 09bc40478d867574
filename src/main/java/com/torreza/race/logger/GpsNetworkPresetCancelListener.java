/*
 * Runs when the GPS + Network confirmation dialog is cancelled by the back key or an outside
 * touch; its empty body leaves every provider list unchanged.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class GpsNetworkPresetCancelListener
        implements
        DialogInterface.OnCancelListener {
    
    @Override
    public void onCancel(
            DialogInterface dialog) {

    }

    GpsNetworkPresetCancelListener(GpsNetworkPresetClickListener gpsNetworkPresetClickListener) {
        owner = gpsNetworkPresetClickListener;
    }

    final GpsNetworkPresetClickListener owner;
}
