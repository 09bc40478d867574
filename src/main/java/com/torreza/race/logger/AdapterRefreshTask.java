/*
 * Runnable that LiveLog.addLine posts to the UI thread so the SimpleAdapter redraws after a line
 * is inserted.
 */
package com.torreza.race.logger;

import android.widget.SimpleAdapter;

final class AdapterRefreshTask implements Runnable {
	final LiveLog parent;
	final SimpleAdapter adapter;

	AdapterRefreshTask (LiveLog outer, SimpleAdapter simpleAdapter){
		parent = outer;
		adapter = simpleAdapter;
	}
	
	@Override
	public final void run() {
		adapter.notifyDataSetChanged();
	}
}
