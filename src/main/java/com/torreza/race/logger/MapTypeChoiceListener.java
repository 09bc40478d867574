/*
 * Dialog listener that starts a billing purchase for the chosen item's text, storing that text in
 * gps.pendingPayload before the purchase call.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class MapTypeChoiceListener implements DialogInterface.OnClickListener
{
    final GPS gps;
    final CharSequence[] items;

    MapTypeChoiceListener(final GPS ref, final CharSequence[] items_)
    {
        gps = ref;
        items = items_;
    }

    public final void onClick(final DialogInterface dialog, final int which)
    {
        final String selected = items[which].toString();
        // Any item whose text contains the localized later string is taken as declining, and
        // nothing happens.
        if (!selected.contains(gps.getString(R.string.later)))
        {
            gps.pendingPayload = selected;
            gps.billingService.purchase(gps, selected, gps.billingListener);
        }
    }
}
