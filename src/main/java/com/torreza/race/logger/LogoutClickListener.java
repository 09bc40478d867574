/*
 * Logs the user out when the dialog button is pressed.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.widget.Toast;

final class LogoutClickListener implements DialogInterface.OnClickListener {
    final GPS activity;

    LogoutClickListener(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The toast reads Prefs.prefs_user before setUserName runs. The result call then reuses
        // the preferences return path with RESULT_OK (-1) and no intent.
        Toast.makeText(this.activity, Prefs.prefs_user + this.activity.getString(R.string.logged_off), Toast.LENGTH_LONG).show();
        this.activity.gpsService.setUserName("");
        this.activity.onActivityResult(R.string.Prefs, -1, null);
    }
}
