package com.torreza.race.logger;

/**
 * Rebuilds the segment summary of the live track, reposting itself every second while
 * currentPollingEnabled is set.
 */
final class RefreshTask implements Runnable {
	final SegmentSummary summary;

	RefreshTask(SegmentSummary summary) {
		this.summary = summary;
	}

	@Override
	public final void run() {
		if (summary.currentPollingEnabled && summary.gps_service != null) {
			summary.populateList();
			summary.trackListener.notifyDataSetChanged();
			summary.h.postDelayed(this, 1000L);
		}
	}
}
