/*
 * Runnable posted to the UI thread to refresh LiveLog's wrapping adapter2.
 */
package com.torreza.race.logger;

final class LogRefreshTask implements Runnable {
	final LiveLog parent;

	LogRefreshTask (LiveLog outer){
		parent = outer;
	}
	
	@Override
	public final void run() {
		parent.adapter2.notifyDataSetChanged();
	}
}
