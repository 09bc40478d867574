/*
 * Button handler for the cancel button of the Fusion confirmation dialog; AlertDialog dismisses
 * itself on the click, and the empty body applies nothing.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class FusionPresetNegativeListener
        implements
        DialogInterface.OnClickListener {
    
    @Override
    public void onClick(
            DialogInterface dialog,
            int whichButton) {
    }

    FusionPresetNegativeListener(FusionPresetClickListener fusionPresetClickListener) {
        owner = fusionPresetClickListener;
    }

    final FusionPresetClickListener owner;
}
