/*
 * Runs when the Passive confirmation dialog is cancelled by the back key or an outside touch; its
 * empty body leaves every provider list unchanged.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class PassivePresetCancelListener
        implements
        DialogInterface.OnCancelListener {
    
    @Override
    public void onCancel(
            DialogInterface dialog) {

    }

    PassivePresetCancelListener(PassivePresetClickListener passivePresetClickListener) {
        owner = passivePresetClickListener;
    }

    final PassivePresetClickListener owner;
}
