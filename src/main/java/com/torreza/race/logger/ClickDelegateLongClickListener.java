/*
 * Turns a long press into a call to another click listener.
 */
package com.torreza.race.logger;

import android.view.View;

final class ClickDelegateLongClickListener implements View.OnLongClickListener {
    final View.OnClickListener delegate;

    ClickDelegateLongClickListener(View.OnClickListener onClickListener) {
        this.delegate = onClickListener;
    }

    @Override
    public final boolean onLongClick(View v) {
        // The delegate gets null instead of the pressed view, so it must not rely on its argument;
        // returning false leaves the long press unconsumed.
        this.delegate.onClick(null);
        return false;
    }
}
