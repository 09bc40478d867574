/*
 * Click handler that shows or hides the custom grid view, unless the grid is locked in settings.
 */
package com.torreza.race.logger;

import android.view.View;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

final class CustomGridToggleClickListener2 implements View.OnClickListener
{
    final GPS gps;

    CustomGridToggleClickListener2(GPS ref)
    {
        gps = ref;
    }

    public final void onClick(final View v)
    {
        // When locked, only a toast appears and the grid's visibility is left as it is.
        if (Prefs.prefs_lock_custom_grid)
        {
            DebugLog.showToast(gps, gps.logTag, "Custom grid is locked in settings.", ToastMode.always);
            return;
        }
        // A missing grid or grid view makes the click do nothing.
        if ((gps.customGrid != null)
                && (gps.customGrid.gridView != null))
        {
            // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE; hiding uses
            // GONE, so the grid also gives up its layout space.
            if (gps.customGrid.gridView.getVisibility() != View.VISIBLE)
            {gps.customGrid.gridView.setVisibility(View.VISIBLE);}
            else
            {gps.customGrid.gridView.setVisibility(View.GONE);}
        }
    }
}
