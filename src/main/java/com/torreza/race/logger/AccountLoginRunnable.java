/*
 * Runnable that opens the account chooser for the stored user name and, through
 * LoginAccountCallback, continues with GPS.startWithAccount using the saved intent, the user name
 * and a fixed request code.
 */
package com.torreza.race.logger;

import android.content.Intent;

final class AccountLoginRunnable implements Runnable
{
    final GPS gps;
    final String userName;
    final Intent intent;
    final int requestCode;

    AccountLoginRunnable(final GPS ref, final Intent intent_, final String userName_)
    {
        gps = ref;
        intent = intent_;
        // The request code is always 12346, whatever the caller passes.
        requestCode = 12346;
        userName = userName_;
    }

    public final void run()
    {gps.layerRegistry.chooseAccount(gps, new LoginAccountCallback(this), Prefs.prefs_user);}
}
