package com.torreza.race.signin;

import android.accounts.Account;
import android.app.Activity;
import android.os.Bundle;

import com.torreza.race.logger.Prefs;
import com.torreza.race.logger.account.AccountCallback;
import com.torreza.race.logger.account.AccountChooser;

/**
 * Stand-in for the account sign-in screen: the Google account chosen among the device's ones
 * (AccountChooser) is signed in as the app's user; with none, nobody is.
 */
public class SignInActivity extends Activity implements AccountCallback {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AccountChooser().chooseAccount(this, this, Prefs.prefs_user);
	}

	@Override
	public void onAccountChosen(Account account) {
		if (account != null) {
			Prefs.prefs_user = account.name;
			Prefs.savePreferences();
		}
		finish();
	}
}
