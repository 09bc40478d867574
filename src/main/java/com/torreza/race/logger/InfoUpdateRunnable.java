/*
 * Refreshes the live row of the file list from the GPS service and schedules itself again every
 * second while FileSelect.refreshing stays true. While logging it copies the name, path,
 * per-format sizes, start time, steps, duration, distance and speed in metric and imperial units,
 * POI count and category into liveRow, then notifies the list adapter. When logging stops it
 * blanks the type, POI and category cells once and leaves them blank until logging resumes.
 */
package com.torreza.race.logger;

import com.torreza.DebugLog;

final class InfoUpdateRunnable implements Runnable {
	final FileSelect fileSelect;

	InfoUpdateRunnable(FileSelect fileSelect0) {
		fileSelect = fileSelect0;
	}

	public final void run() {
		DebugLog.logDebug(FileSelect.LOG_TAG, "run()");
		// gpsService is read without a null check, so this must run only while the service is
		// connected.
		if (fileSelect.gpsService.isLogging) {
			fileSelect.liveRow.put("text_name", fileSelect.gpsService.logName);
			fileSelect.liveRow.put("text_path", fileSelect.gpsService.logPath);
			fileSelect.liveRow.put("text_size", AppConfig.formatBytesOrDefault(fileSelect.gpsService.logSize, "-"));
			fileSelect.liveRow.put("text_size2", AppConfig.formatBytesOrDefault(fileSelect.gpsService.kmlWriter.kmlSize, "-"));
			fileSelect.liveRow.put("text_size3", AppConfig.formatBytesOrDefault(fileSelect.gpsService.gpxWriter.gpxSize, "-"));
			fileSelect.liveRow.put("text_size4", AppConfig.formatBytesOrDefault(fileSelect.gpsService.csvWriter.csvSize, "-"));
			// Start time and step count are written only when present; otherwise the value from an
			// earlier run stays in the row.
			if (fileSelect.gpsService.startTime != null) {
				fileSelect.liveRow.put("text_start", AppConfig.dateFormatDmy.format(fileSelect.gpsService.startTime));
			}
			if (fileSelect.gpsService.stepCount > 0) {
				fileSelect.liveRow.put("text_steps", fileSelect.gpsService.stepCount + " steps");
			}
			fileSelect.liveRow.put("text_types", "NMEA");
			fileSelect.liveRow.put("text_types2", "KML");
			fileSelect.liveRow.put("text_types3", "GPX");
			fileSelect.liveRow.put("text_types4", "CSV");
			fileSelect.liveRow.put("text_duration", fileSelect.gpsService.getDurationText());
			fileSelect.liveRow.put("text_length", AppConfig.formatDistanceMetric(fileSelect.gpsService.distance));
			fileSelect.liveRow.put("text_speed", AppConfig.formatSpeedKmh(fileSelect.gpsService.getSpeed(0)));
			fileSelect.liveRow.put("text_length2", AppConfig.formatDistanceImperial(fileSelect.gpsService.distance));
			fileSelect.liveRow.put("text_speed2", AppConfig.formatSpeedMph(fileSelect.gpsService.getSpeed(0)));
			fileSelect.liveRow.put("text_pois", fileSelect.getString(R.string.pois_, Integer.valueOf(fileSelect.gpsService.pois.size())));
			fileSelect.liveRow.put("text_cat", fileSelect.getString(R.string.category_, AppConfig.delocalizeCategory(fileSelect.gpsService.category)));
			fileSelect.listAdapter.notifyDataSetChanged();
		} else {
			// Joining the five cells and trimming shows whether any still holds text; after the
			// first blanking they hold only spaces, so later runs skip the redraw.
			String chk = (String) fileSelect.liveRow.get("text_types") + (String) fileSelect.liveRow.get("text_types2") + (String) fileSelect.liveRow.get("text_types3") + (String) fileSelect.liveRow.get("text_types4") + (String) fileSelect.liveRow.get("text_pois");
			if (!chk.trim().equals("")) {
				fileSelect.liveRow.put("text_types", "   ");
				fileSelect.liveRow.put("text_types2", "   ");
				fileSelect.liveRow.put("text_types3", "   ");
				fileSelect.liveRow.put("text_types4", "   ");
				fileSelect.liveRow.put("text_pois", "   ");
				fileSelect.liveRow.put("text_cat", "   ");
				fileSelect.listAdapter.notifyDataSetChanged();
			}
		}
		// Clearing refreshing ends the loop after the current run.
		if (fileSelect.refreshing) {
			fileSelect.handler.postDelayed(fileSelect.refreshRunnable, 1000L);
		}
	}
}
