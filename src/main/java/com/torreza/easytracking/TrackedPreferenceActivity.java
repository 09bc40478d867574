package com.torreza.easytracking;

import android.preference.PreferenceActivity;

/**
 * Base of the settings screen; each start hands the app context to ContextHolder.
 */
public class TrackedPreferenceActivity extends PreferenceActivity {

	@Override
	protected void onStart() {
		super.onStart();
		ContextHolder.setContext(getApplicationContext());
	}
}
