/*
 * Button handler for the cancel button of the Passive confirmation dialog; AlertDialog dismisses
 * itself on the click, and the empty body applies nothing.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class PassivePresetNegativeListener
        implements
        DialogInterface.OnClickListener {
    
    @Override
    public void onClick(
            DialogInterface dialog,
            int whichButton) {
    }

    PassivePresetNegativeListener(PassivePresetClickListener passivePresetClickListener) {
        owner = passivePresetClickListener;
    }

    final PassivePresetClickListener owner;
}
