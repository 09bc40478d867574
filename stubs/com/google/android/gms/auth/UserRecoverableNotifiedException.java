// Stand-in for Google Play Services' UserRecoverableNotifiedException: the user was notified how to
// resolve a sign-in failure.
package com.google.android.gms.auth;

public class UserRecoverableNotifiedException extends GoogleAuthException {
	public UserRecoverableNotifiedException(String message) {
		super(message);
	}
}
