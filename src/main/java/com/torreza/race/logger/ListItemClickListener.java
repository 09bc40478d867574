/*
 * Passes AdapterView item clicks on to FragmentListActivity.onListItemClick, with the view,
 * position and id unchanged.
 */
package com.torreza.race.logger;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class ListItemClickListener
	implements AdapterView.OnItemClickListener
{
	final FragmentListActivity activity;

	ListItemClickListener(FragmentListActivity paramFragmentListActivity)
	{
		this.activity = paramFragmentListActivity;
	}

	public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
	{
		// The cast requires the listener to be attached to a ListView; any other AdapterView would
		// throw ClassCastException here.
		this.activity.onListItemClick((ListView)paramAdapterView, paramView, paramInt, paramLong);
	}
}
