package com.torreza.race.logger.account;

import android.accounts.Account;

/** Executes an action with an account.
 *
 * @see com.torreza.race.logger.account.AccountChooser#chooseAccount(android.app.Activity,
 *      com.torreza.race.logger.account.AccountCallback, String)
 */
public interface AccountCallback {

    /**
     * Callback for handling the chosen account.
     *
     * @param account the chosen account.
     */
    void onAccountChosen(Account account);
}
