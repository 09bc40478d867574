/*
 * Button handler for the Cancel button of the altitude dialog that AltitudeClickListener builds;
 * its empty body leaves prefs_pressure unchanged, and the dialog closes itself.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class AltitudeCancelListener
        implements
        DialogInterface.OnClickListener {
    public void onClick(
            DialogInterface dialog,
            int whichButton) {

    }

    AltitudeCancelListener(AltitudeClickListener altitudeClickListener) {
        owner = altitudeClickListener;
    }

    final AltitudeClickListener owner;
}
