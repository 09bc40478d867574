// Stand-in for Google Play Services' GoogleAuthException: a Google sign-in failed.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
