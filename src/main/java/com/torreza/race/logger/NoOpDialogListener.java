/*
 * Dialog click listener whose onClick does nothing; the viewer reference it holds is never read.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class NoOpDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    final MapViewerV2 mapViewer;

    NoOpDialogListener(MapViewerV2 mapviewerv2)
    {
        mapViewer = mapviewerv2;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
