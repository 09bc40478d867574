// Stand-in for Google Play Services' GoogleAuthUtil. Google sign-in is not available here: no
// account can be given a token, so every request fails plainly and nothing is unlocked.
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public final class GoogleAuthUtil {
	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		throw new GoogleAuthException("Google sign-in is not available: no token for " + accountName);
	}

	public static String getTokenWithNotification(Context context, String accountName, String scope, Bundle extras)
			throws IOException, GoogleAuthException {
		return getToken(context, accountName, scope);
	}

	/** No token is ever handed out, so there is none to invalidate. */
	public static void invalidateToken(Context context, String token) {
	}
}
