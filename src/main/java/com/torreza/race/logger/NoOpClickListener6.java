/*
 * Dialog click listener whose onClick does nothing. It keeps the RatingClickListener passed to it,
 * but none of its own code reads it.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class NoOpClickListener6 implements android.content.DialogInterface.OnClickListener {
    final RatingClickListener dialogHolder;
    NoOpClickListener6(RatingClickListener holder) {
        dialogHolder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
