/*
 * Runs when the Fusion confirmation dialog is cancelled by the back key or an outside touch; its
 * empty body leaves every provider list unchanged.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class FusionPresetCancelListener
        implements
        DialogInterface.OnCancelListener {
    
    @Override
    public void onCancel(
            DialogInterface dialog) {

    }

    FusionPresetCancelListener(FusionPresetClickListener fusionPresetClickListener) {
        owner = fusionPresetClickListener;
    }

    final FusionPresetClickListener owner;
}
