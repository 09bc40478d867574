/*
 * Button handler for the cancel button of the GPS + Network confirmation dialog; AlertDialog
 * dismisses itself on the click, and the empty body applies nothing.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class GpsNetworkPresetNegativeListener
        implements
        DialogInterface.OnClickListener {
    
    @Override
    public void onClick(
            DialogInterface dialog,
            int whichButton) {
    }

    GpsNetworkPresetNegativeListener(GpsNetworkPresetClickListener gpsNetworkPresetClickListener) {
        owner = gpsNetworkPresetClickListener;
    }

    final GpsNetworkPresetClickListener owner;
}
