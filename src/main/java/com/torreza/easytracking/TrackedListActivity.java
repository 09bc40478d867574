package com.torreza.easytracking;

import com.torreza.race.logger.FragmentListActivity;

/**
 * Base of the list screens; each start hands the app context to ContextHolder.
 */
public class TrackedListActivity extends FragmentListActivity {

	@Override
	protected void onStart() {
		super.onStart();
		ContextHolder.setContext(getApplicationContext());
	}
}
