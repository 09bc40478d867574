/*
 * Stores the index of the item chosen in a dialog as the auto-follow preference and saves
 * preferences at once, so the choice persists.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class AutoFollowClickListener2
    implements android.content.DialogInterface.OnClickListener
{

    final MapViewerV2 mapViewer;

    AutoFollowClickListener2(MapViewerV2 mapviewerv2)
    {
        mapViewer = mapviewerv2;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // The raw item position i is stored as is, so the saved value depends on the order of the
        // dialog's items.
        Prefs.prefs_auto_follow = i;
        Prefs.savePreferences();
    }
}
