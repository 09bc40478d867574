/*
 * Resets the user name and starts account selection when the dialog button is pressed.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.widget.Button;

final class GetConfigClickListener implements DialogInterface.OnClickListener {
    final GPS activity;
    final Button button;

    GetConfigClickListener(GPS gps, Button button) {
        this.activity = gps;
        this.button = button;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button is optional; when one is given, its label is set back to the get-config text.
        if (this.button != null) {
            this.button.setText(R.string.get_cfg);
        }
        // The user name is cleared before chooseAccount runs, and gpsService must be set here
        // because it is used without a check.
        this.activity.gpsService.setUserName("");
        this.activity.layerRegistry.chooseAccount(this.activity, new AccountAccessCallback(this), "");
    }
}
