package com.torreza.race.logger.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

/** Picks an account.
 * 
 */
public final class AccountChooser {

    /**
     * Both fields live as long as this chooser. The last tapped row is preselected in later
     * dialogs, and a confirmed account is reused.
     */
    int selectedIndex = 0;
    Account chosenAccount = null;
    
    /** Choose an account if more or one is available.
     *
     * Choose account if it is the only one available or if its name equals preferredName. Otherwise, if an
     * account has been chosen already, reuse this account. Otherwise, ask the user to pick one from
     * available accounts.
     *
     * @param activity activity for showing the dialog.
     * @param aCallback object implementing AccountCallback.
     * @param preferredName the preferred name or an empty string.
     */
    public final void chooseAccount(final Activity activity, final AccountCallback aCallback,
            final String preferredName) {

        final AccountManager manager = AccountManager.get(activity);
        // Only Google accounts are considered.
        final Account[] accounts = manager.getAccountsByType("com.google");

        // Check if there are accounts
        if (accounts.length <= 0) {

            Log.e("Account", "No matching accounts found.");

            // The dialog is cancellable, and dismissing it with back invokes no callback. Only OK
            // reports null.
            AlertDialog.Builder alert = new AlertDialog.Builder( activity );
            alert.setTitle("No account");
            alert.setMessage("No account available");

            alert.setCancelable(true);
            alert.setNegativeButton("OK", new NoAccountListener(this, aCallback));

            alert.show();
            return;
        }

        // Exactly one account
        if (accounts.length == 1) {
            // A single account is used even if its name differs from preferredName.
            aCallback.onAccountChosen(accounts[0]);
            return;
        }

        // Multiple accounts
        // Search for account specified in settings, if any
        for (final Account account : accounts) {
            // Exact, case-sensitive match. A preferred name takes priority over an account chosen
            // earlier.
            if (account.name.equals(preferredName)) {
                aCallback.onAccountChosen(account);
                return;
            }
        }

        // If an account has been chosen already, use it.
        if (chosenAccount != null) {
            aCallback.onAccountChosen(chosenAccount);
            return;
        }
        
        // User can select an account if there is more than one to choose from (and
        // specified account isn't available)
        Log.e("Account", "Multiple matching accounts found.");

        final AlertDialog.Builder alert = new AlertDialog.Builder( activity );
        alert.setTitle("Choose account...");

        // Not cancellable, so the user must press OK or Cancel, and the callback always fires.
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new ChooseAccountListener(this, accounts, aCallback));
        alert.setNegativeButton("Cancel", new CancelAccountListener(this, aCallback));

        final String[] choices = new String[accounts.length];
        for (int i = 0 ; i < accounts.length; i++) {

            choices[i] = accounts[i].name;
        }
            
        // Tapping a row only records its index. The account is taken when OK is pressed.
        alert.setSingleChoiceItems(choices, selectedIndex, new SelectionListener(this));

        final AlertDialog dialog = alert.show();
        dialog.getListView().setItemChecked(selectedIndex, true);
    }
}
