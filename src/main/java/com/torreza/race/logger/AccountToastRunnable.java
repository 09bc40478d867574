/*
 * Shows a long toast confirming account access, with the account name taken from
 * gps.accountTaskRunner.
 */
package com.torreza.race.logger;

import android.widget.Toast;

final class AccountToastRunnable implements Runnable
{
    final GPS gps;

    AccountToastRunnable(final GPS ref)
    {gps = ref;}

    public final void run()
    {Toast.makeText(gps, "Account access successfull\n[" + gps.accountTaskRunner.getAccountName() + "]", Toast.LENGTH_LONG).show();}
}
