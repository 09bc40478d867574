package com.torreza.race.signin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the account sign-in screen: it signs in nobody and says so.
 */
public class SignInActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(20, 20, 20, 20);
		text.setText(com.torreza.race.logger.R.string.sign_in_not_available);
		setContentView(text);
	}
}
