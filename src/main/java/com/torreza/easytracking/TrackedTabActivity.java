package com.torreza.easytracking;

import android.app.TabActivity;

/**
 * Base of the tab screens; each start hands the app context to ContextHolder.
 */
public class TrackedTabActivity extends TabActivity {

	@Override
	protected void onStart() {
		super.onStart();
		ContextHolder.setContext(getApplicationContext());
	}
}
