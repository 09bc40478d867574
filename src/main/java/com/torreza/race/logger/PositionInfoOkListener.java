/*
 * OK-button handler for the position info dialog. It does nothing, so pressing OK only closes the
 * dialog.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class PositionInfoOkListener implements DialogInterface.OnClickListener
{
    final MapLongClickMenuListener parent;

    PositionInfoOkListener( MapLongClickMenuListener parent )
    {
        this.parent = parent;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which )
    {
    }
}
