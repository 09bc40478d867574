/*
 * Passes the index of the clicked dialog item to MapViewerV2.handleMenuAction, so the viewer
 * decides what each item does and the listener holds no logic.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class DialogChoiceListener
    implements android.content.DialogInterface.OnClickListener
{

    final MapViewerV2 mapViewer;

    DialogChoiceListener(MapViewerV2 mapviewerv2)
    {
        mapViewer = mapviewerv2;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        mapViewer.handleMenuAction(i);
    }
}
