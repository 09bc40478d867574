/*
 * Account chooser callback that continues the login with GPS.startWithAccount, using the task's
 * activity, intent, request code and user name; a null account does nothing.
 */
package com.torreza.race.logger;

import android.accounts.Account;

import com.torreza.race.logger.account.AccountCallback;

final class LoginAccountCallback implements AccountCallback
{
    final AccountLoginRunnable task;

    LoginAccountCallback(final AccountLoginRunnable a)
    {task = a;}

    @Override
    public final void onAccountChosen(final Account account)
    {
        if (account != null)
        {GPS.startWithAccount(task.gps, task.intent, task.requestCode, task.userName, account);}
    }
}
