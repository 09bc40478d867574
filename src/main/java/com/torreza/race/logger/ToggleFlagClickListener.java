/*
 * Flips the enabled flag of the primary satellite view on each click.
 */
package com.torreza.race.logger;

import android.view.View;

final class ToggleFlagClickListener implements View.OnClickListener {
    final GPS activity;

    ToggleFlagClickListener(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void onClick(View v) {
        PaintLineTerrain paintLineTerrain = this.activity.satViewPrimary;
        // The new value is copied to satSignalPrimary as well, so the two end up equal even if
        // they differed before.
        boolean enabled = !this.activity.satViewPrimary.enabled;
        paintLineTerrain.enabled = enabled;
        this.activity.satSignalPrimary.enabled = enabled;
    }
}
