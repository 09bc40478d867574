/*
 * Requests an auth token of one type for a given Account from the AccountManager. requestToken
 * stores the runnable and starts the request. TokenCallback later fills authToken and authAccount
 * and runs the runnable on a TokenRefreshThread, so getToken and getAccountName return null until
 * then.
 */
package com.torreza.race.logger.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

public final class FroyoAuthManager implements AuthManager {

    String authToken;
    String authAccount;
    Runnable onTokenReady;
    
    final Activity activity;
    private final String authTokenType;
    private final AccountManager accountManager;

    private String accountName;
    
    /**
     * @param anActivity the defining context activity. 
     */
    public FroyoAuthManager(final Activity anActivity, final String authenticationTokenType,
            final String preferredAccountName) {

        activity = anActivity;
        authTokenType = authenticationTokenType;
        accountManager = AccountManager.get(activity);
        accountName  = preferredAccountName;
    }

    @Override
    public final void requestToken(final Runnable onReady, final Object accountLike) {
        
        // The runnable is stored before the type check, so a rejected call still replaces the
        // runnable of any earlier request.
        onTokenReady = onReady;
                
        if (!(accountLike instanceof Account)) {
            throw new IllegalArgumentException("FroyoAuthManager requires an account.");
        }
        
        final Account account = (Account) accountLike;
        // With a null handler, the callback is delivered on the main thread.
        accountManager.getAuthToken(account, authTokenType, true, new TokenCallback(this), null);        
    }

    @Override
    public final String getToken() {
        return authToken;
    }

    /** The account that the token was granted for. */
    public final String getAccountName() {
        return authAccount;
    }
}
