package com.torreza.race.logger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.torreza.DebugLog;

/**
 * Once the service is bound, loads the track named by the KMLPath extra ("live" keeps the track
 * being logged), lists the whole track and its segments, and polls a live track every second.
 */
final class SegmentServiceConnection implements ServiceConnection {
	final SegmentSummary summary;

	SegmentServiceConnection(SegmentSummary summary) {
		this.summary = summary;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		summary.gps_service = ((ServiceBinder) service).service;
		DebugLog.logDebug(SegmentSummary.logTag, "onServiceConnected");
		GPSService.onBind(SegmentSummary.logTag);

		Bundle extras = summary.getIntent().getExtras();
		if (extras != null && extras.getString("KMLPath") != null) {
			summary.summaryPath = extras.getString("KMLPath");
		}
		boolean live = summary.summaryPath.equals("live");
		if (!live) {
			try {
				// With events the parser also keeps the track's segments and their summary lines.
				summary.gps_service.readTrack(summary.summaryPath, true);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(summary, "Could not read track", Toast.LENGTH_LONG).show();
			}
		}

		// Sections Track and Segments: the first segment row is list position 3.
		summary.adapter.setViewBinder(new TrackListViewBinder(summary));
		summary.adapterx.setViewBinder(new TrackListViewBinder(summary));
		summary.trackListener.addSection("Track", summary.adapter);
		summary.trackListener.addSection("Segments", summary.adapterx);
		summary.setListAdapter(summary.trackListener);
		summary.populateList();

		if (live && !summary.currentPollingEnabled) {
			summary.currentPollingEnabled = true;
			summary.h.postDelayed(summary.polling, 1000L);
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		summary.currentPollingEnabled = false;
		summary.gps_service = null;
	}
}
