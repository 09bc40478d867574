/*
 * Receives the AccountManager answer to a FroyoAuthManager request. If the user still has to
 * approve access, it launches the returned intent from the owner's activity. Otherwise it stores
 * the token and account name in the owner and runs the waiting runnable on a new
 * TokenRefreshThread. Failures are only logged, and the owner's earlier token stays as it was.
 */
package com.torreza.race.logger.account;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

final class TokenCallback implements AccountManagerCallback<Bundle> {

    final FroyoAuthManager owner;
    
    TokenCallback(final FroyoAuthManager theOwner) {
        owner = theOwner;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void run(final AccountManagerFuture<Bundle> result) {

        try {
            // The future is complete when this callback runs, so getResult either returns the
            // bundle or throws one of the failures caught below.
            final Bundle bundle = result.getResult();

            if (bundle.containsKey(AccountManager.KEY_INTENT)) {

                // An intent will be available if the token has not been granted, e.g. on first run
                final Intent intent =
                        (Intent) bundle.get(AccountManager.KEY_INTENT);
                // Clearing FLAG_ACTIVITY_NEW_TASK keeps the approval screen in the caller's task;
                // with that flag set, startActivityForResult would report cancellation at once.
                intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
                // On this path no token is stored and the runnable does not run.
                owner.activity.startActivityForResult(intent, 12345);

            } else {

                owner.authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                owner.authAccount = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);

                Log.e("Account", "Got auth token.");

                if (owner.onTokenReady != null) {

                    final TokenRefreshThread tokenRefresher = new TokenRefreshThread(owner);
                    tokenRefresher.start();
                }
            }

        } catch (OperationCanceledException ex) {

            Log.e("Account", "Operation Canceled", ex);
        } catch (IOException ex) {

            Log.e("Account", "IOException", ex);
        } catch (AuthenticatorException ex) {

            Log.e("Account", "Authentication Failed", ex);
        }
    }
}
