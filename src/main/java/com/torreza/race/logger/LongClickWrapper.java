/*
 * Adapts a plain click listener so that it can be registered for long clicks.
 */
package com.torreza.race.logger;

import android.view.View;

final class LongClickWrapper implements View.OnLongClickListener
{
    final View.OnClickListener listener;

    LongClickWrapper(final View.OnClickListener a)
    {
        listener = a;
    }

    public final boolean onLongClick(final View arg0)
    {
        // The wrapped listener receives a null view, so it must not use its argument. Returning
        // false reports the long click as not consumed.
        listener.onClick(null);
        return false;
    }
}
