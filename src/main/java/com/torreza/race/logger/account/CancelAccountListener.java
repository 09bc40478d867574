/*
 * Handles the Cancel button of the account dialog by reporting a null account to the callback. Any
 * account already stored in the chooser stays as it is.
 */
package com.torreza.race.logger.account;

import android.content.DialogInterface;

final class CancelAccountListener implements DialogInterface.OnClickListener {

    final AccountChooser owner;
    final AccountCallback callback;

    CancelAccountListener(final AccountChooser theOwner, final AccountCallback aCallback) {
        owner = theOwner;
        callback = aCallback;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {

        callback.onAccountChosen(null);
    }
}
