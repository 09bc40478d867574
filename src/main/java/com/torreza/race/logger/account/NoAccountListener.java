/*
 * Handles the OK button of the no-account alert by reporting a null account, so callbacks must
 * handle null when no matching account exists.
 */
package com.torreza.race.logger.account;

import android.content.DialogInterface;

final class NoAccountListener implements DialogInterface.OnClickListener {

    final AccountChooser owner;
    final AccountCallback callback;

    NoAccountListener(final AccountChooser theOwner, final AccountCallback aCallback) {
        owner = theOwner;
        callback = aCallback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        callback.onAccountChosen(null);
    }
}
