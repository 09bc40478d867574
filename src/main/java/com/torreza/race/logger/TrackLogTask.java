/*
 * Fills the stop-track dialog with a log name, path and format once a recent location fix is
 * available. Each refresh accepts lastFix when it is less than 30 seconds older than the service's
 * last fix time. Otherwise it reloads the last known location and, unless a tracker is already
 * active or prefs_alt_freq_increase is set, starts a LocationTracker whose LocationCallback3
 * writes new fixes back into lastFix. Once a start and an end position exist, the fields are
 * filled and the task cancels itself; until then the dialog title alternates between two markers.
 */
package com.torreza.race.logger;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.widget.EditText;

import util.task.common.TaskCallback;
import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.position.LocationSource2;
import com.torreza.race.logger.position.PositionMarker;

final class TrackLogTask extends TaskCallback {
	final GPSService service;
	final Context context;
	final Dialog dialog2;
	final EditText edittext2;
	final EditText edittext3;
	final EditText edittext4;
	/**
	 * Fix accepted by refresh; it stays null until lastFix passes the freshness check, and refresh
	 * never resets it.
	 */
	Location trackLocation;
	/**
	 * Latest candidate fix, set by the constructor, by refresh and by LocationCallback3.
	 */
	Location lastFix;
	LocationTracker locationRequest;
	/**
	 * Title suffix that refresh toggles between "[+]" and "[o]" while it waits, giving a blinking
	 * marker.
	 */
	String lastLabel;
	
	TrackLogTask(GPSService gpsservice, Context context1, Dialog dialog1,
			EditText edittext5, EditText edittext6, EditText edittext7) {
		lastFix = AppConfig.getLastLocation();
		locationRequest = new LocationTracker();
		lastLabel = "";
		service = gpsservice;
		context = context1;
		dialog2 = dialog1;
		edittext2 = edittext5;
		edittext3 = edittext6;
		edittext4 = edittext7;
	}

	public final void refresh() {
		GeoPosition geoposition = service.startPosition;
		// For example, with the service's last fix at 100000 ms, only a lastFix with a time above
		// 70000 ms is accepted.
		if (lastFix != null
				&& lastFix.getTime() > service.getLastFixTime().getTime() - 30000L)
			trackLocation = lastFix;
		else {
			lastFix = AppConfig.getLastLocation();
			// The active check keeps repeated refreshes from starting a second tracker.
			if (!locationRequest.active && !Prefs.prefs_alt_freq_increase) {
				locationRequest.listener = new LocationCallback3(this);
				locationRequest.start(context, 5000, 600000, 250F);
			}
		}
		Location location = trackLocation;
		GeoPosition obj = null;
		if (location != null)
			obj = new GeoPosition(location);
		// Without service.startPosition, the start falls back to the accepted fix, so the start
		// and end are the same point.
		if (location != null && geoposition == null)
			geoposition = new GeoPosition(location);
		if (geoposition != null && obj != null) {
			dialog2.setTitle("Stop track/log");
			AppConfig.passiveLocation = AdvLocation.fromLocation(location,
					LocationSource2.Custom);
			String s = service.defaultName;
			String s1 = "";
			String s2 = "";
			if (geoposition != null) {
				LocationInfo locationinfo = service.getLocationInfo(geoposition);
				LocationInfo locationinfo1 = service
						.getLocationInfo(obj);
				OutputOptions outputoptions = AppConfig.buildLogName(
								service.defaultName,
								PositionMarker.fromPosition(geoposition),
								PositionMarker.fromPosition(obj),
								service);
				// The built name replaces service.defaultName only in append mode; the path and
				// format are always taken from it.
				if (outputoptions.appendMode)
					s = outputoptions.name;
				s1 = outputoptions.path;
				s2 = outputoptions.format;
				// Both location lookups must return a result; otherwise the path and format fields
				// are left empty.
				if (locationinfo != null && locationinfo1 != null) {
					(new StringBuilder("\nFrom: "))
							.append(s1)
							.append(" To: ")
							.append(s2);
					// Coordinates are turned into text with any comma swapped for a dot, so 45.5
					// and 9.2 give "45.5; 9.2".
					AppConfig.dropboxAppKeyCache = ("" + geoposition.latitude)
							.replace(",", ".")
							+ "; "
							+ ("" + geoposition.longitude)
									.replace(",", ".");
					AppConfig.dropboxAppSecretCache = ("" + obj.latitude)
							.replace(",", ".")
							+ "; "
							+ ("" + obj.longitude)
									.replace(",", ".");
					if (locationinfo.address != null)
						(new StringBuilder()).append("")
								.append(" ")
								.append(AppConfig.formatTimeWithZone(
										geoposition.time,
										locationinfo.address,
										false, true,
										false, 0));
					if (locationinfo1.address != null)
						(new StringBuilder()).append("")
								.append(" ")
								.append(AppConfig.formatTimeWithZone(obj.time,
										locationinfo1.address,
										false, true,
										false, 0));
				} else {
					s1 = "";
					s2 = "";
				}
			}
			edittext2.requestFocus();
			edittext2.setText(s);
			edittext2.setSelection(edittext2.getText().length());
			edittext3.setText(s1);
			edittext4.setText(s2);
			// After the fields are filled, the task cancels itself, so they are filled only once.
			cancel();
		} else {
			// While no position is available, the title shows the previous marker before it is
			// toggled.
			dialog2.setTitle("Stop track/log " + lastLabel);
			if (lastLabel.equalsIgnoreCase("[+]"))
				lastLabel = "[o]";
			else
				lastLabel = "[+]";
		}
	}

	public final void onStop() {
	}
}
