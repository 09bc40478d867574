/*
 * Flips the sat view's data source flag on each click.
 */
package com.torreza.race.logger.satview;

import android.view.View;

final class SatViewToggleListener implements android.view.View.OnClickListener
{

    SatViewToggleListener(SatViewActivity satViewActivity)
    {
        activity = satViewActivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.satView.sourceActive = !activity.satView.sourceActive;
        // Copies the new value so the signal view and the sat view always use the same source.
        activity.signalView.dataSourceActive = activity.satView.sourceActive;
    }

    final SatViewActivity activity;
}
