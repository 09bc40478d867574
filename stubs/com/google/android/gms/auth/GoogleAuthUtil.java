// Stand-in for Google Play Services' GoogleAuthUtil: it hands out the token that the device's
// account service (AccountManager) gives the chosen Google account; an account the device does not
// hold gets none, and the request fails plainly. It unlocks nothing.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public final class GoogleAuthUtil {
	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		String token = null;
		if (accountName != null && !accountName.isEmpty()) {
			try {
				token = AccountManager.get(context).blockingGetAuthToken(new Account(accountName, "com.google"), scope, true);
			} catch (android.accounts.OperationCanceledException | android.accounts.AuthenticatorException e) {
				throw new GoogleAuthException(e.toString());
			}
		}
		if (token == null) throw new GoogleAuthException("No token for " + accountName);
		return token;
	}

	public static String getTokenWithNotification(Context context, String accountName, String scope, Bundle extras)
			throws IOException, GoogleAuthException {
		return getToken(context, accountName, scope);
	}

	public static void invalidateToken(Context context, String token) {
		AccountManager.get(context).invalidateAuthToken("com.google", token);
	}
}
