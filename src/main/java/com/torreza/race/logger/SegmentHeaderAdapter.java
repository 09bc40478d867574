package com.torreza.race.logger;

import android.view.View;
import android.widget.TextView;

/**
 * Section headers of the segment summary list, made from the header layout.
 */
final class SegmentHeaderAdapter extends TrackAdapter {
	final SegmentSummary summary;

	SegmentHeaderAdapter(SegmentSummary summary) {
		this.summary = summary;
	}

	@Override
	protected final View createHeaderView(final String title) {
		TextView row = (TextView) summary.getLayoutInflater().inflate(R.layout.header, null);
		row.setText(title);
		return row;
	}
}
