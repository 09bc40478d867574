package com.torreza.race.logger;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.torreza.race.charts.XYChartBuilder;
import com.torreza.trackimport.TrackParser;

/**
 * Action chosen for a row of the segment summary. Item 0 shows the track on the map, handing
 * KMLPath back to the caller like FileSelect does; item map opens the chart. For a segment row,
 * TrackParser.pendingSegmentKey makes the next parse of the file keep only that segment.
 */
final class SegmentChoiceListener implements DialogInterface.OnClickListener {
	final SegmentSummary summary;
	final int map;
	final int upload;

	SegmentChoiceListener(SegmentSummary summary, int map, int upload) {
		this.summary = summary;
		this.map = map;
		this.upload = upload;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		int index = summary.selected_position;
		if (index >= 0 && index < SegmentSummary.menuItems2.size() && !summary.summaryPath.equals("live")) {
			TrackParser.pendingSegmentKey = SegmentSummary.menuItems2.get(index).get("text_name");
		} else {
			TrackParser.pendingSegmentKey = null;
		}
		Bundle extras = new Bundle();
		extras.putString("KMLPath", summary.summaryPath);
		if (which == 0) {
			Intent i = new Intent(summary, FileSelect.class);
			i.putExtras(extras);
			summary.setResult(index, i);
			summary.finish();
		} else if (which == map) {
			Intent i = new Intent(summary, XYChartBuilder.class);
			i.putExtras(extras);
			summary.startActivity(i);
		}
	}
}
