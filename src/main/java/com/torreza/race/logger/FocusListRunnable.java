/*
 * Runnable that calls focusableViewAvailable on the activity's list view with the list view
 * itself, reporting it as a newly focusable view up the view hierarchy.
 */
package com.torreza.race.logger;

final class FocusListRunnable implements Runnable
{
	final FragmentListActivity activity;

	FocusListRunnable(FragmentListActivity paramFragmentListActivity)
	{
		this.activity = paramFragmentListActivity;
	}

	public final void run()
	{
		this.activity.listView.focusableViewAvailable(this.activity.listView);
	}
}
