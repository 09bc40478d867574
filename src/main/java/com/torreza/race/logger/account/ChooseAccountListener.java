/*
 * Handles the OK button of the account dialog. It reads the index recorded by SelectionListener,
 * not the button id it receives, and stores that account in the chooser so later chooseAccount
 * calls reuse it without a dialog. It then passes the account to the callback.
 */
package com.torreza.race.logger.account;

import android.accounts.Account;
import android.content.DialogInterface;

final class ChooseAccountListener implements DialogInterface.OnClickListener {

    final AccountChooser owner;
    final Account[] accounts;
    final AccountCallback callback;
    
    ChooseAccountListener(final AccountChooser theOwner, final Account[] theAccounts, final AccountCallback aCallback) {
        owner = theOwner;
        accounts = theAccounts;
        callback = aCallback;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {

        owner.chosenAccount = accounts[owner.selectedIndex];

        callback.onAccountChosen(owner.chosenAccount);
    }
}
