package com.torreza.easytracking;

import android.app.Activity;

/**
 * Base of the plain screens; each start hands the app context to ContextHolder.
 */
public class TrackedActivity extends Activity {

	@Override
	protected void onStart() {
		super.onStart();
		ContextHolder.setContext(getApplicationContext());
	}
}
