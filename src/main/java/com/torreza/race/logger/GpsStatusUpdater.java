/*
 * Refreshes a status screen about once per second. A Runnable posted on the activity's UI handler
 * reads the bound service's fields, shared AppConfig statics and Prefs values, and writes
 * formatted text into the "line1" and "line2" entries of row maps held by the GPS activity. It
 * also moves a few rows between the visible lists and the debug list according to preferences, and
 * pushes accuracy, speed, satellite and info labels to the satellite views. It then relabels the
 * custom grid buttons and runs the map follow countdown. Each pass ends by posting itself again
 * while altServiceBound is true, so clearing that flag ends the loop.
 */
package com.torreza.race.logger;

import android.bluetooth.BluetoothAdapter;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.torreza.DebugLog;
import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.position.LocationSource2;
import com.torreza.race.logger.satview.SatViewModes;
import com.torreza.race.logger.weather.SunTimes;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Runnable that redraws the activity's status rows from the service state, then reschedules itself
 * on the activity's UI handler.
 */
final class GpsStatusUpdater implements Runnable {
	/**
	 * Activity whose rows, item lists, adapters, views and handler every step reads and writes;
	 * all state goes through this reference.
	 */
	final GPS gps;

	/**
	 * Only stores the activity; nothing is posted here, so the caller must post the first run to
	 * start the loop.
	 */
	GpsStatusUpdater(GPS gps) {
		this.gps = gps;
	}

	/**
	 * One refresh pass. It runs on the UI handler's thread, writes values into the row maps, then
	 * calls notifyDataSetChanged once so the list shows the new values. The grids, pager and maps
	 * are refreshed after that.
	 */
	@Override
	public final void run() {
		// Until the service reference is set, nothing can be read. The pass only reposts itself
		// one second later while altServiceBound is true, and otherwise the loop ends here and
		// must be started again by a new post.
		if (this.gps.gpsService == null) {
			if (this.gps.altServiceBound) {
				this.gps.uiHandler.postDelayed(this, 1000L);
			}
			return;
		}
		// Pending actions run before any status is read, so their effects already show in this
		// pass.
		this.gps.processPendingActions();
		// Start of the pass in nanoseconds; the end of run subtracts it to measure how long the
		// refresh took.
		long startUpdater = System.nanoTime();
		DebugLog.logDebug(this.gps.logTag, "run()");
		// The last location is read once and reused for distances, provider, fix age and the whole
		// position block. Null means no location yet, and each later use checks for it.
		AdvLocation tmpLoc = AppConfig.getLastLocation();
		DebugLog.logDebug(this.gps.logTag, "POI = Main: " + this.gps.gpsService.mainPois.size() + "   Log: " + this.gps.gpsService.logPois.size());
		DebugLog.logDebug(this.gps.logTag, "Network = " + this.gps.gpsService.getNetworkInfo());
		this.gps.activityRow.put("line2", this.gps.gpsService.activityStatus);
		// Default text, kept when Bluetooth support is off. The row is written after the branch in
		// every case.
		String brInfo = "not active";
		if (Prefs.prefs_bt_support) {
			BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
			// Addresses are trimmed and compared to "" only to test for blankness. When both the
			// server and the client address are blank, the row shows "not configured".
			if (Prefs.prefs_bt_address_server.trim().equalsIgnoreCase("")
					&& Prefs.prefs_bt_address_client.trim().equalsIgnoreCase("")) {
				brInfo = "not configured";
			} else if (mAdapter != null && mAdapter.isEnabled()) {
				// With the adapter enabled, the configured side chooses the text. Only a client
				// address gives the send status, only a server address gives the receive status,
				// and both give "receive / send". With debug logging on, the matching since-times
				// are added on a second line, in the same order.
				if (Prefs.prefs_bt_address_server.trim().equalsIgnoreCase("")) {
					brInfo = this.gps.gpsService.btSendStatus;
					if (DebugLog.isDebugEnabled()) {
						brInfo = brInfo + "\n" + AppConfig.dateFormatDayMonth.format(this.gps.gpsService.btSendSince);
					}
				} else if (Prefs.prefs_bt_address_client.trim().equalsIgnoreCase("")) {
					brInfo = this.gps.gpsService.btReceiveStatus;
					if (DebugLog.isDebugEnabled()) {
						brInfo = brInfo + "\n" + AppConfig.dateFormatDayMonth.format(this.gps.gpsService.btReceiveSince);
					}
				} else {
					brInfo = this.gps.gpsService.btReceiveStatus + " / " + this.gps.gpsService.btSendStatus;
					if (DebugLog.isDebugEnabled()) {
						brInfo = brInfo + "\n" + AppConfig.dateFormatDayMonth.format(this.gps.gpsService.btReceiveSince) + " / " + AppConfig.dateFormatDayMonth.format(this.gps.gpsService.btSendSince);
					}
				}
			} else {
				// Adapter missing or switched off while at least one address is set.
				brInfo = "not active";
			}
			// The status fields can be null or empty. Both are turned into "not configured" so the
			// row never stays blank.
			if (brInfo == null) {
				brInfo = "";
			}
			if (brInfo.equalsIgnoreCase("")) {
				brInfo = "not configured";
			}
			// The text is also stored in the shared AppConfig.lastCategory, so other readers see
			// the same Bluetooth status as the row.
			AppConfig.lastCategory = brInfo;
			// With support on, the Bluetooth row leaves debugItems and is inserted at index 4 of
			// statusItems. With support off, it moves back. The contains checks keep the row from
			// being added twice on later passes, and List.add throws IndexOutOfBoundsException if
			// statusItems holds fewer than four entries.
			if (this.gps.debugItems.contains(this.gps.bluetoothRow)) {
				this.gps.debugItems.remove(this.gps.bluetoothRow);
				this.gps.statusItems.add(4, this.gps.bluetoothRow);
			}
		} else if (this.gps.statusItems.contains(this.gps.bluetoothRow)) {
			this.gps.statusItems.remove(this.gps.bluetoothRow);
			this.gps.debugItems.add(this.gps.bluetoothRow);
		}
		this.gps.bluetoothRow.put("line2", brInfo);
		this.gps.lastUpdateRow.put("line2", AppConfig.dateFormatDayMonth.format(this.gps.gpsService.lastUpdate));
		// Shows the last retry time, the retry queue size, and whether the sender thread is still
		// alive ("run") or has ended ("done"). Before the thread exists, the row keeps whatever
		// text it had.
		if (this.gps.gpsService.sendThread != null) {
			if (this.gps.gpsService.sendThread.isAlive()) {
				this.gps.retryAutoStartRow.put("line2", AppConfig.dateFormatDayMonth.format(this.gps.gpsService.lastRetryTime) + " [" + this.gps.gpsService.retryQueue.size() + " / run]");
			} else {
				this.gps.retryAutoStartRow.put("line2", AppConfig.dateFormatDayMonth.format(this.gps.gpsService.lastRetryTime) + " [" + this.gps.gpsService.retryQueue.size() + " / done]");
			}
		}
		// Same pattern for the broadcast thread, its queue size and last broadcast time. The row
		// is left alone while the thread is null.
		if (this.gps.gpsService.broadcastThread != null) {
			if (this.gps.gpsService.broadcastThread.isAlive()) {
				this.gps.lastBroadcastAddRow.put("line2", AppConfig.dateFormatDayMonth.format(this.gps.gpsService.lastBroadcastTime.getTime()) + " [" + this.gps.gpsService.broadcastQueue.size() + " / run]");
			} else {
				this.gps.lastBroadcastAddRow.put("line2", AppConfig.dateFormatDayMonth.format(this.gps.gpsService.lastBroadcastTime.getTime()) + " [" + this.gps.gpsService.broadcastQueue.size() + " / done]");
			}
		}
		// Each fence row is written only when its fence object is set; otherwise it keeps its
		// previous text.
		if (this.gps.gpsService.fenceStart != null) {
			this.gps.fenceStartRow.put("line2", this.gps.gpsService.fenceStart.describe());
		}
		if (this.gps.gpsService.fenceStop != null) {
			this.gps.fenceStopRow.put("line2", this.gps.gpsService.fenceStop.describe());
		}
		if (this.gps.gpsService.fencePoint != null) {
			this.gps.fencePointRow.put("line2", this.gps.gpsService.fencePoint.describe());
			// The crossing time is followed by fencePoint.heading cast to int, which truncates the
			// fraction (12.9 shows as 12), and the " m" suffix.
			this.gps.fenceCrossedRow.put("line2", AppConfig.dateFormatDayMonth.format(this.gps.gpsService.fenceCrossedTime.getTime()) + " | " + ((int) this.gps.gpsService.fencePoint.heading) + " m");
		}
		this.gps.lastBroadcastSubmitRow.put("line2", AppConfig.dateFormatDayMonth.format(this.gps.gpsService.lastBroadcastSubmit.getTime()));
		this.gps.lastBroadcastErrorRow.put("line2", AppConfig.dateFormatDayMonth.format(this.gps.gpsService.lastBroadcastError.getTime()));
		// Only the exception's class name is shown. When the field returns to null, the row keeps
		// the last name.
		if (this.gps.gpsService.lastBroadcastException != null) {
			this.gps.lastBroadcastExceptionRow.put("line2", this.gps.gpsService.lastBroadcastException.getClass().getName());
		}
		// Same POI counts as the debug log line above, passed with the label resource of the row.
		GPS.updateRow(this.gps, this.gps.poisRow, "line2", "Main: " + this.gps.gpsService.mainPois.size() + "   Log: " + this.gps.gpsService.logPois.size(), R.string.lbl_POIs);
		this.gps.networkRow.put("line2", this.gps.gpsService.getNetworkInfo());
		this.gps.serviceInfoRow.put("line2", this.gps.gpsService.getServiceInfo());
		// The phone's default zone, taken from a fresh Calendar, is compared below with the zone
		// named by the current position's geocode.
		TimeZone phoneTZ = Calendar.getInstance().getTimeZone();
		// The service's time source supplies the reference "now" for all time text and fix ages in
		// this pass, plus a label naming where that time came from.
		TimeSource tSourceVotes = this.gps.gpsService.currentDate();
		GeoPosition posVote = AppConfig.getCurrentPosition();
		String timezoneName;
		// Without a current position only the phone-zone time is shown. With one, the time at the
		// point stands alone when the zones share rules or when both format to the same text.
		// Otherwise two lines are shown, the location zone first and the phone zone second.
		// TimeZone.getTimeZone returns GMT for an unknown ID, so a bad ID falls back to the string
		// comparison.
		if (posVote == null) {
			timezoneName = AppConfig.formatTimeWithTimeZone(tSourceVotes, phoneTZ, false, false, true, 0);
		} else {
			String pointTime = AppConfig.formatTimeAtPoint(this.gps.gpsService, posVote, tSourceVotes, 0);
			if (phoneTZ.hasSameRules(TimeZone.getTimeZone(posVote.geocode.address)) || pointTime.equalsIgnoreCase(AppConfig.formatTimeWithTimeZone(tSourceVotes, phoneTZ, false, false, true, 0))) {
				timezoneName = pointTime;
			} else {
				timezoneName = pointTime + " (Location TZ) (" + tSourceVotes.label + ")\n" + AppConfig.formatTimeWithTimeZone(tSourceVotes, phoneTZ, false, false, true, 0) + " (Phone TZ)";
			}
		}
		// The label is appended in parentheses. The first eight characters are reused below as the
		// log time, so the formatted time must be at least eight characters long, or substring
		// throws StringIndexOutOfBoundsException.
		String localNamePrep = timezoneName + " (" + tSourceVotes.label + ")";
		GPS.updateRow(this.gps, this.gps.timeRow, "line2", localNamePrep, R.string.lbl_Time);
		String logStatus;
		String logTime;
		// Status precedence is the same in both layouts. It starts as "Standby", becomes "Logging"
		// or "Log & Check" while logging, and is replaced by "Finish Line" whenever a finish line
		// exists. The action-bar layout splits status and time across line1 and line2; the other
		// layout joins them as "status: time" in an optional row.
		if (AppConfig.useActionBarDefault) {
			logStatus = "Standby";
			logTime = localNamePrep.substring(0, 8);
			if (this.gps.gpsService.logging) {
				logStatus = this.gps.gpsService.checking ? "Log & Check" : "Logging";
			}
			if (this.gps.gpsService.finishLine != null) {
				logStatus = "Finish Line";
				// At a finish line, the clock time is replaced by the finish line's own time,
				// formatted at that point with precision argument 3.
				logTime = AppConfig.formatTimeAtPoint(this.gps.gpsService, this.gps.gpsService.finishLine, this.gps.gpsService.finishLine.time, 3);
			}
			this.gps.logStatusRow.put("line1", logStatus);
			this.gps.logStatusRow.put("line2", logTime);
			this.gps.smsStatusRow.put("line2", this.gps.gpsService.smsStatus);
			this.gps.emailStatusRow.put("line2", this.gps.gpsService.emailStatus);
		} else {
			logStatus = "Standby";
			logTime = localNamePrep.substring(0, 8);
			if (this.gps.gpsService.logging) {
				logStatus = this.gps.gpsService.checking ? "Log & Check" : "Logging";
			}
			if (this.gps.gpsService.finishLine != null) {
				logStatus = "Finish Line";
				logTime = AppConfig.formatTimeAtPoint(this.gps.gpsService, this.gps.gpsService.finishLine, this.gps.gpsService.finishLine.time, 3);
			}
			// Optional rows here are addressed by their label resource. At 163 and below the row
			// argument is null, and the label resource alone names the row.
			GPS.updateOptionalRow(this.gps, this.gps.logStatusRow, "line2", logStatus + ": " + logTime, R.string.lbl_YRL_LogStatusNTime);
			GPS.updateOptionalRow(this.gps, this.gps.smsStatusRow, "line2", this.gps.gpsService.smsStatus, R.string.lbl_YRL_SMSStatus);
			GPS.updateOptionalRow(this.gps, this.gps.emailStatusRow, "line2", this.gps.gpsService.emailStatus, R.string.lbl_YRL_EMailStatus);
			// Only autolog mode 2 shows the configured start time and default name; any other mode
			// shows "NOT SET".
			if (Prefs.prefs_autolog_mode == 2) {
				GPS.updateOptionalRow(this.gps, null, "line2", Prefs.prefs_time_start + " / " + Prefs.prefs_default_name, R.string.lbl_YRL_Start);
			} else {
				GPS.updateOptionalRow(this.gps, null, "line2", "NOT SET", R.string.lbl_YRL_Start);
			}
		}
		// Each distance is a haversine distance in the "meter" unit, formatted by
		// formatDistanceAlt. "--" stands in when the location is missing. The distance to the
		// current pointer is not touched at all while no pointer exists.
		if (AppConfig.currentPoint != null) {
			if (tmpLoc != null) {
				GPS.updateOptionalRow(this.gps, null, "line2", AppConfig.formatDistanceAlt(AppConfig.haversineDistance(tmpLoc.getLatitude(), tmpLoc.getLongitude(), AppConfig.currentPoint.getLocation().getLatitude(), AppConfig.currentPoint.getLocation().getLongitude(), "meter")), R.string.lbl_DistanceCur);
			} else {
				GPS.updateOptionalRow(this.gps, null, "line2", "--", R.string.lbl_DistanceCur);
			}
		}
		// A destination, when set, takes precedence for the POI distance regardless of the
		// geofence count. The target point is used only when there is no destination and geofences
		// is above 0. With a null destination and 0 geofences, the row is not written this pass.
		if (AppConfig.currentDestination == null && Prefs.prefs_geofences > 0) {
			if (AppConfig.targetPoint != null) {
				if (tmpLoc != null) {
					GPS.updateOptionalRow(this.gps, null, "line2", AppConfig.formatDistanceAlt(AppConfig.haversineDistance(tmpLoc.getLatitude(), tmpLoc.getLongitude(), AppConfig.targetPoint.getLocation().getLatitude(), AppConfig.targetPoint.getLocation().getLongitude(), "meter")), R.string.lbl_DistancePOI);
				} else {
					GPS.updateOptionalRow(this.gps, null, "line2", "--", R.string.lbl_DistancePOI);
				}
			}
		} else if (AppConfig.currentDestination != null) {
			if (tmpLoc != null) {
				GPS.updateOptionalRow(this.gps, null, "line2", AppConfig.formatDistanceAlt(AppConfig.haversineDistance(tmpLoc.getLatitude(), tmpLoc.getLongitude(), AppConfig.currentDestination.getLocation().getLatitude(), AppConfig.currentDestination.getLocation().getLongitude(), "meter")), R.string.lbl_DistancePOI);
			} else {
				GPS.updateOptionalRow(this.gps, null, "line2", "--", R.string.lbl_DistancePOI);
			}
		}
		// This distance uses the pointer's latitude and longitude fields directly and the
		// destination's location; "--" when either is missing.
		if (AppConfig.currentDestination != null && AppConfig.currentPoint != null) {
			GPS.updateOptionalRow(this.gps, null, "line2", AppConfig.formatDistanceAlt(AppConfig.haversineDistance(AppConfig.currentPoint.latitude, AppConfig.currentPoint.longitude, AppConfig.currentDestination.getLocation().getLatitude(), AppConfig.currentDestination.getLocation().getLongitude(), "meter")), R.string.lbl_DistancePOItoPointer);
		} else {
			GPS.updateOptionalRow(this.gps, null, "line2", "--", R.string.lbl_DistancePOItoPointer);
		}
		// Distance between the current and the previous pointer, or "--" when either is missing.
		if (AppConfig.currentPoint != null && AppConfig.previousPoint != null) {
			GPS.updateOptionalRow(this.gps, null, "line2", AppConfig.formatDistanceAlt(AppConfig.haversineDistance(AppConfig.currentPoint.latitude, AppConfig.currentPoint.longitude, AppConfig.previousPoint.getLocation().getLatitude(), AppConfig.previousPoint.getLocation().getLongitude(), "meter")), R.string.lbl_DistancePointertoPointer);
		} else {
			GPS.updateOptionalRow(this.gps, null, "line2", "--", R.string.lbl_DistancePointertoPointer);
		}
		// Distance between the current and the previous destination, or "--" when either is
		// missing.
		if (AppConfig.currentDestination != null && AppConfig.previousDestination != null) {
			GPS.updateOptionalRow(this.gps, null, "line2", AppConfig.formatDistanceAlt(AppConfig.haversineDistance(AppConfig.currentDestination.latitude, AppConfig.currentDestination.longitude, AppConfig.previousDestination.getLocation().getLatitude(), AppConfig.previousDestination.getLocation().getLongitude(), "meter")), R.string.lbl_DistancePOItoPOI);
		} else {
			GPS.updateOptionalRow(this.gps, null, "line2", "--", R.string.lbl_DistancePOItoPOI);
		}
		// With no location, the provider row shows "None" and lastUpdateTime keeps its value from
		// an earlier pass. Otherwise the fix age is the reference time minus the fix time, in
		// milliseconds.
		if (tmpLoc == null) {
			DebugLog.logVerbose(this.gps.logTag, "GPS_Provider = None");
			this.gps.locationProviderRow.put("line2", "None");
		} else {
			AppConfig.lastUpdateTime = tSourceVotes.getTime() - tmpLoc.getTime();
			DebugLog.logVerbose(this.gps.logTag, "GPS_Provider = " + tmpLoc.getProviderLabel());
			this.gps.locationProviderRow.put("line2", GPS.toTitleCase(tmpLoc.getProviderLabel()));
		}
		// Ages under 5000 ms show the "current" string and longer ones a formatted duration: 3200
		// shows as current, 12000 as a duration. A fix stamped later than the reference time gives
		// a negative age, which also counts as current.
		if (AppConfig.lastUpdateTime < 5000L) {
			GPS.updateRow(this.gps, this.gps.cachedConfig, "line2", this.gps.getString(R.string.current), R.string.lbl_FixAge);
		} else {
			GPS.updateRow(this.gps, this.gps.cachedConfig, "line2", DurationFormatter.formatDuration(AppConfig.lastUpdateTime), R.string.lbl_FixAge);
		}
		// Builds three lines: GPS, Pasv and Net. Each holds the age of that source's last fix
		// against the same reference time, or NA when no fix has arrived. Each step also adds the
		// label of the next line.
		String fixAges = (AppConfig.lastGpsLocation != null ? "GPS: " + DurationFormatter.formatDuration(tSourceVotes.getTime() - AppConfig.lastGpsLocation.getTime()) : "GPS: " + "NA") + "\nPasv: ";
		fixAges = (AppConfig.passiveLocation != null ? fixAges + DurationFormatter.formatDuration(tSourceVotes.getTime() - AppConfig.passiveLocation.getTime()) : fixAges + "NA") + "\nNet: ";
		fixAges = AppConfig.lastNetworkLocation != null ? fixAges + DurationFormatter.formatDuration(tSourceVotes.getTime() - AppConfig.lastNetworkLocation.getTime()) : fixAges + "NA";
		this.gps.fixAgesRow.put("line2", fixAges);
		// Concatenating with "" turns the value into text, and a null becomes "null".
		GPS.updateRow(this.gps, this.gps.batteryRow, "line2", "" + this.gps.gpsService.batteryInfo, R.string.lbl_Battery);
		GPS.updateOptionalRow(this.gps, null, "line2", "" + this.gps.gpsService.batteryPercent, R.string.lbl_Battery_per);
		GPS.updateOptionalRow(this.gps, null, "line2", "" + this.gps.gpsService.temperatureText, R.string.lbl_Battery_temp);
		// Provider summary: lowercase "gps" while fixState is 0 and uppercase "GPS" otherwise,
		// followed by the lost-fix count, then " NET" when the network provider is on. GPS on with
		// fixState 1, 3 lost fixes and network on gives "GPS [3] NET". Network alone gives " NET",
		// trimmed to "NET". Neither gives "None".
		String providers = (this.gps.locationManager.isProviderEnabled("gps") ? (this.gps.gpsService.fixState == 0 ? "gps" : "GPS") + " [" + this.gps.gpsService.lostFixCount + "]" : "")
				+ (this.gps.locationManager.isProviderEnabled("network") ? " NET" : "");
		providers = (providers.equalsIgnoreCase("") ? "None" : providers).trim();
		// The position block runs only when at least one provider is enabled; otherwise its rows
		// keep the values of the last pass. The three checks below are mutually exclusive, so
		// exactly one of GPS+, Network or GPS is written.
		if (this.gps.locationManager.isProviderEnabled("gps") || this.gps.locationManager.isProviderEnabled("network")) {
			if (this.gps.locationManager.isProviderEnabled("gps") && this.gps.locationManager.isProviderEnabled("network")) {
				DebugLog.logVerbose(this.gps.logTag, "GPS_Status = GPS+");
				this.gps.cachedSettings.put("line2", "GPS+");
			}
			if (!this.gps.locationManager.isProviderEnabled("gps") && this.gps.locationManager.isProviderEnabled("network")) {
				DebugLog.logVerbose(this.gps.logTag, "GPS_Status = Network");
				this.gps.cachedSettings.put("line2", "Network");
			}
			if (this.gps.locationManager.isProviderEnabled("gps") && !this.gps.locationManager.isProviderEnabled("network")) {
				DebugLog.logVerbose(this.gps.logTag, "GPS_Status = GPS");
				this.gps.cachedSettings.put("line2", "GPS");
			}
			// The lost-fix count is shown on its own row as well as inside the provider summary.
			DebugLog.logVerbose(this.gps.logTag, "GPS_LostFix = " + this.gps.gpsService.lostFixCount);
			this.gps.lostFixRow.put("line2", "" + this.gps.gpsService.lostFixCount);
			if (tmpLoc != null) {
				double latitude = tmpLoc.getLatitude();
				double longitude = tmpLoc.getLongitude();
				// Each call gets both coordinates. CoordinateType ONE and TWO choose which part of
				// the formatted pair goes to the latitude and longitude rows.
				GPS.updateRow(this.gps, this.gps.latitudeRow, "line2", "" + AppConfig.formatLatLon(CoordinateType.ONE, latitude, longitude), R.string.lbl_Lat);
				GPS.updateRow(this.gps, this.gps.longitudeRow, "line2", "" + AppConfig.formatLatLon(CoordinateType.TWO, latitude, longitude), R.string.lbl_Lon);
				// An adjusted altitude shows the raw value and the adjusted value separated by "
				// ::   ". Otherwise only the single altitude is shown.
				if (tmpLoc.isAltitudeAdjusted()) {
					GPS.updateRow(this.gps, this.gps.altitudeRow, "line2", AppConfig.formatAltitudeUnits(tmpLoc.getRawAltitude()) + "   ::   " + AppConfig.formatDistance(tmpLoc.getAltitude()), R.string.lbl_Alt);
				} else {
					GPS.updateRow(this.gps, this.gps.altitudeRow, "line2", AppConfig.formatAltitudeUnits(tmpLoc.getAltitude()), R.string.lbl_Alt);
				}
				// Any alt-comp mode other than 0 or 6 moves the compensation row from debugItems
				// into locationItems at index 12; modes 0 and 6 move it back. Like the Bluetooth
				// row, the contains checks make the move happen only once.
				if (Prefs.prefs_alt_comp != 0 && Prefs.prefs_alt_comp != 6) {
					if (this.gps.debugItems.contains(this.gps.altCompRow)) {
						this.gps.debugItems.remove(this.gps.altCompRow);
						this.gps.locationItems.add(12, this.gps.altCompRow);
					}
				} else if (this.gps.locationItems.contains(this.gps.altCompRow)) {
					this.gps.locationItems.remove(this.gps.altCompRow);
					this.gps.debugItems.add(this.gps.altCompRow);
				}
				// Modes 1 and 2 show the altitude offset, modes 3 to 5 show last speed and
				// pressure, and each is followed by the time-since-fix separator. Any other mode
				// blanks the text.
				if (Prefs.prefs_alt_comp == 1 || Prefs.prefs_alt_comp == 2) {
					this.gps.altCompRow.put("line2", Prefs.prefs_alt_ofst + AppConfig.separatorTimeSinceFix(this.gps.gpsService));
				} else if (Prefs.prefs_alt_comp == 3 || Prefs.prefs_alt_comp == 4 || Prefs.prefs_alt_comp == 5) {
					this.gps.altCompRow.put("line2", AppConfig.lastSpeed + " / " + Prefs.prefs_pressure + AppConfig.separatorTimeSinceFix(this.gps.gpsService));
				} else {
					this.gps.altCompRow.put("line2", "");
				}
				// Date of the fix, using the day-month-year format.
				this.gps.cachedSessionData.put("line2", "" + AppConfig.dateFormatDmy.format(tmpLoc.getTime()));
				String localTimeInfo;
				// The suffix encodes two flags by letter case alone. Without network time, a
				// corrected time has no suffix and an uncorrected one gets " (UTC)". With network
				// time, a corrected time gets " (Utc)" and an uncorrected one gets " (utc)".
				if (!this.gps.gpsService.useNetworkTime) {
					if (this.gps.gpsService.timeCorrected) {
						localTimeInfo = AppConfig.dateFormatTimeFirst.format(tmpLoc.getTime());
					} else {
						localTimeInfo = AppConfig.dateFormatTimeFirst.format(tmpLoc.getTime()) + " (UTC)";
					}
				} else if (this.gps.gpsService.timeCorrected) {
					localTimeInfo = AppConfig.dateFormatTimeFirst.format(tmpLoc.getTime()) + " (Utc)";
				} else {
					localTimeInfo = AppConfig.dateFormatTimeFirst.format(tmpLoc.getTime()) + " (utc)";
				}
				GPS.updateRow(this.gps, this.gps.cachedPrefs, "line2", localTimeInfo, R.string.lbl_TimeUTC);
				DebugLog.logVerbose(this.gps.logTag, "GPS_DateTime = " + localTimeInfo);
				// The compass row is given the fixed "north" string on every pass with a location.
				GPS.updateRow(this.gps, this.gps.compassRow, "line2", this.gps.getString(R.string.north), R.string.lbl_Compass);
				// The rows below need a resolved position. Local time is formatted at the fix
				// time, not at the reference time used for the time row above.
				if (posVote != null) {
					String localTime = AppConfig.formatTimeAtPoint(this.gps.gpsService, posVote, new Date(tmpLoc.getTime()), 0);
					GPS.updateRow(this.gps, this.gps.localTimeRow, "line2", localTime, R.string.lbl_TimeLocal);
					GPS.updateRow(this.gps, this.gps.closestCityRow, "line2", "" + posVote.geocode.title, R.string.lbl_LocCity);
					String sunriseLocal;
					String sunsetLocal;
					// Sunrise and sunset are computed for the current date in the zone named by
					// the geocode. Moon data goes on a second line when enabled. Any exception
					// blanks both, so the row then reads " / ".
					try {
						new SunTimes();
						sunriseLocal = AppConfig.formatTimeInZoneShort(SunTimes.getSunrise(posVote.latitude, posVote.longitude, new Date(), TimeZone.getTimeZone(posVote.geocode.address)), posVote.geocode.address, true);
						sunsetLocal = AppConfig.formatTimeInZoneShort(SunTimes.getSunset(posVote.latitude, posVote.longitude, new Date(), TimeZone.getTimeZone(posVote.geocode.address)), posVote.geocode.address, true);
						if (this.gps.gpsService != null && Prefs.prefs_moon_data) {
							sunsetLocal = sunsetLocal + "\n" + GPSService.getMoonInfo(new Date(), posVote.latitude, posVote.longitude, posVote.altitude, TimeZone.getTimeZone(posVote.geocode.address));
						}
					} catch (Exception e) {
						sunriseLocal = "";
						sunsetLocal = "";
					}
					this.gps.cachedValues.put("line2", sunriseLocal + " / " + sunsetLocal);
					// The resolved position is handed back to the service on every pass.
					this.gps.gpsService.updatePosition(posVote);
					// The closest POI comes from the position's scale field; the row is blank when
					// scale is null.
					if (posVote.scale != null) {
						GPS.updateRow(this.gps, this.gps.closestPoiRow, "line2", "" + posVote.scale.getGeoPoint(), R.string.lbl_LocPOI);
					} else {
						GPS.updateRow(this.gps, this.gps.closestPoiRow, "line2", "", R.string.lbl_LocPOI);
					}
					// These shared statics are overwritten on every pass: the start point uses the
					// geocode coordinates with altitude 0.0, and the end point takes scale, which
					// may be null.
					AppConfig.startPoint = new GeoPosition(posVote.geocode.latitude, posVote.geocode.longitude, 0.0);
					AppConfig.endPoint = posVote.scale;
				}
				// line1 names the secondary coordinate format, and line2 holds the UTM text of the
				// same fix.
				this.gps.coordinatesRow.put("line1", "" + AppConfig.getSecondaryFormatName());
				this.gps.coordinatesRow.put("line2", "" + AppConfig.formatUtm(latitude, longitude));
				this.gps.bearingRow.put("line2", "" + tmpLoc.getBearing());
				// In sensor mode 2, the bearing text just written is replaced with the display
				// rotation, width and height.
				if (this.gps.sensorMode == 2) {
					Display disp = ((WindowManager) this.gps.getApplicationContext().getSystemService("window")).getDefaultDisplay();
					this.gps.bearingRow.put("line2", "DO: " + disp.getRotation() + " W: " + disp.getWidth() + " H: " + disp.getHeight());
				}
				// With a minimum accuracy above 0, the limit is appended as " <= limit". An
				// overridden position also shows its raw accuracy after " | ". Without a limit,
				// only the accuracy is shown.
				if (Prefs.getMinAccuracy() > 0) {
					if (tmpLoc.isPositionOverridden()) {
						GPS.updateRow(this.gps, this.gps.accuracyRow, "line2", AppConfig.formatDistance(tmpLoc.getAccuracy()) + " | " + AppConfig.formatDistance(tmpLoc.getRawAccuracy()) + " <= " + Prefs.getMinAccuracy(), R.string.lbl_Accuracy);
					} else {
						GPS.updateRow(this.gps, this.gps.accuracyRow, "line2", AppConfig.formatDistance(tmpLoc.getAccuracy()) + " <= " + Prefs.getMinAccuracy(), R.string.lbl_Accuracy);
					}
				} else {
					GPS.updateRow(this.gps, this.gps.accuracyRow, "line2", AppConfig.formatDistance(tmpLoc.getAccuracy()), R.string.lbl_Accuracy);
				}
				// formatted values may carry a second unit after three spaces
				if (AppConfig.showSatView) {
					String accuracy = AppConfig.formatDistance(tmpLoc.getAccuracy());
					// Splitting on three spaces yields the first and the second unit, and only the
					// first two parts are used: "12 m   39 ft" gives "12 m" and "39 ft". A
					// single-unit value fills the first label and leaves the second empty.
					if (accuracy.contains("   ")) {
						String[] accuracyLines = accuracy.split("   ");
						this.gps.satViewAlt.setLabel(SatViewModes.ACCURACY, accuracyLines[0].trim(), accuracyLines[1].trim());
					} else {
						this.gps.satViewAlt.setLabel(SatViewModes.ACCURACY, accuracy, "");
					}
				}
				// The primary view gets the same split, with "Accuracy: " before both parts.
				if (AppConfig.useActionBarDefault) {
					String accuracy = AppConfig.formatDistance(tmpLoc.getAccuracy());
					if (accuracy.contains("   ")) {
						String[] accuracyLines = accuracy.split("   ");
						this.gps.satViewPrimary.setValues(SatViewModes.ACCURACY, "Accuracy: " + accuracyLines[0].trim(), "Accuracy: " + accuracyLines[1].trim());
					} else {
						this.gps.satViewPrimary.setValues(SatViewModes.ACCURACY, "Accuracy: " + accuracy, "");
					}
				}
				// Multiplying by 3.6 converts metres per second to kilometres per hour before
				// formatting: 10 becomes 36.0.
				double measuredSpeed = tmpLoc.getSpeed() * 3.6;
				GPS.updateRow(this.gps, this.gps.speedRow, "line2", AppConfig.formatSpeed(measuredSpeed), R.string.lbl_Speed);
				// The speed text is split into the first and the second unit for the alternate
				// satellite view, the same way as accuracy.
				if (AppConfig.showSatView) {
					String speed = AppConfig.formatSpeed(measuredSpeed);
					if (speed.contains("   ")) {
						String[] speedLines = speed.split("   ");
						this.gps.satViewAlt.setLabel(SatViewModes.SPEED, speedLines[0].trim(), speedLines[1].trim());
					} else {
						this.gps.satViewAlt.setLabel(SatViewModes.SPEED, speed, "");
					}
				}
				if (AppConfig.showSatView) {
					String speed = AppConfig.formatSpeed(measuredSpeed);
					if (speed.contains("   ")) {
						String[] speedLines = speed.split("   ");
						this.gps.satViewAlt.setLabel(SatViewModes.SPEED, speedLines[0].trim(), speedLines[1].trim());
					} else {
						this.gps.satViewAlt.setLabel(SatViewModes.SPEED, speed, "");
					}
				}
				// The primary view gets the speed split with "Speed: " before both parts.
				if (AppConfig.useActionBarDefault) {
					String speed = AppConfig.formatSpeed(measuredSpeed);
					if (speed.contains("   ")) {
						String[] speedLines = speed.split("   ");
						this.gps.satViewPrimary.setValues(SatViewModes.SPEED, "Speed: " + speedLines[0].trim(), "Speed: " + speedLines[1].trim());
					} else {
						this.gps.satViewPrimary.setValues(SatViewModes.SPEED, "Speed: " + speed, "");
					}
				}
				// The info label reads "external" while the alternate view's source is active,
				// otherwise "internal".
				if (AppConfig.showSatView) {
					if (this.gps.satViewAlt.sourceActive) {
						this.gps.satViewAlt.setLabel(SatViewModes.INFO, "external", "");
					} else {
						this.gps.satViewAlt.setLabel(SatViewModes.INFO, "internal", "");
					}
				}
				// The primary view's info slot mirrors the Start row: the start time and default
				// name in autolog mode 2, "NOT SET" otherwise.
				if (AppConfig.useActionBarDefault) {
					if (Prefs.prefs_autolog_mode == 2) {
						this.gps.satViewPrimary.setValues(SatViewModes.INFO, "Start: " + Prefs.prefs_time_start, Prefs.prefs_default_name);
					} else {
						this.gps.satViewPrimary.setValues(SatViewModes.INFO, "Start: NOT SET", "");
					}
				}
				// Average, moving average (argument 2) and maximum speed, all taken from the
				// service and formatted like the current speed.
				GPS.updateRow(this.gps, this.gps.avgSpeedRow, "line2", AppConfig.formatSpeed(this.gps.gpsService.getAvgSpeed()), R.string.lbl_AvgSpeed);
				GPS.updateOptionalRow(this.gps, null, "line2", AppConfig.formatSpeed(this.gps.gpsService.getMovingAvgSpeed(2)), R.string.lbl_AvgMovSpeed);
				GPS.updateRow(this.gps, this.gps.maxSpeedRow, "line2", AppConfig.formatSpeed(this.gps.gpsService.getMaxSpeed()), R.string.lbl_MaxSpeed);
				DebugLog.logVerbose(this.gps.logTag, "GPS_Lat = " + AppConfig.formatLatLng(latitude));
				DebugLog.logVerbose(this.gps.logTag, "GPS_Lon = " + AppConfig.formatLatLng(longitude));
				DebugLog.logVerbose(this.gps.logTag, "GPS_Alt = " + AppConfig.formatDistance(tmpLoc.getAltitude()));
				DebugLog.logVerbose(this.gps.logTag, "GPS_UTM = " + AppConfig.formatUtm(latitude, longitude));
				DebugLog.logVerbose(this.gps.logTag, "GPS_Bearing = " + tmpLoc.getBearing());
				DebugLog.logVerbose(this.gps.logTag, "GPS_Accuracy = " + AppConfig.formatDistance(tmpLoc.getAccuracy()));
				DebugLog.logVerbose(this.gps.logTag, "GPS_Speed = " + AppConfig.formatSpeed(measuredSpeed));
				DebugLog.logVerbose(this.gps.logTag, "GPS_AvgSpeed = " + AppConfig.formatSpeed(this.gps.gpsService.getAvgSpeed()));
				DebugLog.logVerbose(this.gps.logTag, "GPS_AvgMovSpeed = " + AppConfig.formatSpeed(this.gps.gpsService.getMovingAvgSpeed(2)));
				// Sensor status text from the service, shown for any provider.
				this.gps.serviceStatusRow.put("line2", this.gps.gpsService.getSensorStatus());
				if (tmpLoc.getProvider().equalsIgnoreCase("network")) {
					this.gps.distanceRow.put("line2", AppConfig.formatDistance(this.gps.gpsService.referenceDistance));
					DebugLog.logVerbose(this.gps.logTag, "GPS_Reference = " + AppConfig.formatDistance(this.gps.gpsService.referenceDistance));
				} else {
					this.gps.distanceRow.put("line2", AppConfig.formatDistance(this.gps.gpsService.referenceDistance));
					DebugLog.logVerbose(this.gps.logTag, "GPS_Reference = " + AppConfig.formatDistance(this.gps.gpsService.referenceDistance));
				}
			}
		}
		// Before a log starts, every log row is blanked. Once logStartTime is set, they show the
		// start, file, category, sizes, duration, length and stops.
		if (this.gps.gpsService.logStartTime == null) {
			GPS.updateRow(this.gps, this.gps.startedRow, "line2", "", R.string.lbl_Started);
			GPS.updateRow(this.gps, this.gps.fileRow, "line2", "", R.string.lbl_LogFile);
			GPS.updateRow(this.gps, this.gps.categoryRow, "line2", "", R.string.lbl_Cagtegory);
			GPS.updateRow(this.gps, this.gps.sizeRow, "line2", "", R.string.lbl_FileSize);
			GPS.updateRow(this.gps, this.gps.durationRow, "line2", "", R.string.lbl_Duration);
			GPS.updateRow(this.gps, this.gps.lengthRow, "line2", "", R.string.lbl_Length);
			GPS.updateRow(this.gps, this.gps.stopsRow, "line2", "", R.string.lbl_Stops);
		} else {
			GPS.updateRow(this.gps, this.gps.startedRow, "line2", AppConfig.dateFormatDmy.format(this.gps.gpsService.logStartTime), R.string.lbl_Started);
			GPS.updateRow(this.gps, this.gps.fileRow, "line2", this.gps.gpsService.logFileName, R.string.lbl_LogFile);
			// The stored category is delocalized before display.
			GPS.updateRow(this.gps, this.gps.categoryRow, "line2", AppConfig.delocalizeCategory(this.gps.gpsService.category), R.string.lbl_Cagtegory);
			DebugLog.logDebug(this.gps.logTag, "LogStarted = " + AppConfig.dateFormatDmy.format(this.gps.gpsService.logStartTime));
			DebugLog.logDebug(this.gps.logTag, "LogFile = " + this.gps.gpsService.logFileName);
			// Sizes of the enabled outputs, always in the order log, GPX, KML, CSV and separated
			// by three spaces. The chain tests the four-flag case first, then each three-flag,
			// two-flag and one-flag set, so the first match lists exactly the enabled outputs. Log
			// and CSV alone give "logSize   csvBytes"; no flag set leaves "".
			String fileSizes = "";
			if (this.gps.gpsService.logEnabled && this.gps.gpsService.gpxEnabled && this.gps.gpsService.kmlEnabled && this.gps.gpsService.csvEnabled) {
				fileSizes = AppConfig.formatBytes(this.gps.gpsService.logSize) + "   " + AppConfig.formatBytes(this.gps.gpsService.gpxWriter.bytesWritten) + "   " + AppConfig.formatBytes(this.gps.gpsService.kmlWriter.bytesWritten) + "   " + AppConfig.formatBytes(this.gps.gpsService.csvWriter.bytesWritten);
			} else if (this.gps.gpsService.logEnabled && this.gps.gpsService.gpxEnabled && this.gps.gpsService.kmlEnabled) {
				fileSizes = AppConfig.formatBytes(this.gps.gpsService.logSize) + "   " + AppConfig.formatBytes(this.gps.gpsService.gpxWriter.bytesWritten) + "   " + AppConfig.formatBytes(this.gps.gpsService.kmlWriter.bytesWritten);
			} else if (this.gps.gpsService.logEnabled && this.gps.gpsService.gpxEnabled && this.gps.gpsService.csvEnabled) {
				fileSizes = AppConfig.formatBytes(this.gps.gpsService.logSize) + "   " + AppConfig.formatBytes(this.gps.gpsService.gpxWriter.bytesWritten) + "   " + AppConfig.formatBytes(this.gps.gpsService.csvWriter.bytesWritten);
			} else if (this.gps.gpsService.gpxEnabled && this.gps.gpsService.kmlEnabled && this.gps.gpsService.csvEnabled) {
				fileSizes = AppConfig.formatBytes(this.gps.gpsService.gpxWriter.bytesWritten) + "   " + AppConfig.formatBytes(this.gps.gpsService.kmlWriter.bytesWritten) + "   " + AppConfig.formatBytes(this.gps.gpsService.csvWriter.bytesWritten);
			} else if (this.gps.gpsService.logEnabled && this.gps.gpsService.kmlEnabled && this.gps.gpsService.csvEnabled) {
				fileSizes = AppConfig.formatBytes(this.gps.gpsService.logSize) + "   " + AppConfig.formatBytes(this.gps.gpsService.kmlWriter.bytesWritten) + "   " + AppConfig.formatBytes(this.gps.gpsService.csvWriter.bytesWritten);
			} else if (this.gps.gpsService.logEnabled && this.gps.gpsService.gpxEnabled) {
				fileSizes = AppConfig.formatBytes(this.gps.gpsService.logSize) + "   " + AppConfig.formatBytes(this.gps.gpsService.gpxWriter.bytesWritten);
			} else if (this.gps.gpsService.logEnabled && this.gps.gpsService.kmlEnabled) {
				fileSizes = AppConfig.formatBytes(this.gps.gpsService.logSize) + "   " + AppConfig.formatBytes(this.gps.gpsService.kmlWriter.bytesWritten);
			} else if (this.gps.gpsService.logEnabled && this.gps.gpsService.csvEnabled) {
				fileSizes = AppConfig.formatBytes(this.gps.gpsService.logSize) + "   " + AppConfig.formatBytes(this.gps.gpsService.csvWriter.bytesWritten);
			} else if (this.gps.gpsService.gpxEnabled && this.gps.gpsService.csvEnabled) {
				fileSizes = AppConfig.formatBytes(this.gps.gpsService.gpxWriter.bytesWritten) + "   " + AppConfig.formatBytes(this.gps.gpsService.csvWriter.bytesWritten);
			} else if (this.gps.gpsService.kmlEnabled && this.gps.gpsService.csvEnabled) {
				fileSizes = AppConfig.formatBytes(this.gps.gpsService.kmlWriter.bytesWritten) + "   " + AppConfig.formatBytes(this.gps.gpsService.csvWriter.bytesWritten);
			} else if (this.gps.gpsService.gpxEnabled && this.gps.gpsService.kmlEnabled) {
				fileSizes = AppConfig.formatBytes(this.gps.gpsService.gpxWriter.bytesWritten) + "   " + AppConfig.formatBytes(this.gps.gpsService.kmlWriter.bytesWritten);
			} else if (this.gps.gpsService.logEnabled) {
				fileSizes = AppConfig.formatBytes(this.gps.gpsService.logSize);
			} else if (this.gps.gpsService.gpxEnabled) {
				fileSizes = AppConfig.formatBytes(this.gps.gpsService.gpxWriter.bytesWritten);
			} else if (this.gps.gpsService.kmlEnabled) {
				fileSizes = AppConfig.formatBytes(this.gps.gpsService.kmlWriter.bytesWritten);
			} else if (this.gps.gpsService.csvEnabled) {
				fileSizes = AppConfig.formatBytes(this.gps.gpsService.csvWriter.bytesWritten);
			}
			// In dual Bluetooth mode, a second line lists the secondary writers' sizes, chosen
			// with the same flags in the same order.
			if (Prefs.prefs_bt_support && Prefs.prefs_bt_dual) {
				String secondaryFileSizes = "";
				if (this.gps.gpsService.logEnabled && this.gps.gpsService.gpxEnabled && this.gps.gpsService.kmlEnabled && this.gps.gpsService.csvEnabled) {
					secondaryFileSizes = AppConfig.formatBytes(this.gps.gpsService.secondaryLogSize) + "   " + AppConfig.formatBytes(this.gps.gpsService.secondaryGpxWriter.bytesWritten) + "   " + AppConfig.formatBytes(this.gps.gpsService.secondaryKmlWriter.bytesWritten) + "   " + AppConfig.formatBytes(this.gps.gpsService.secondaryCsvWriter.bytesWritten);
				} else if (this.gps.gpsService.logEnabled && this.gps.gpsService.gpxEnabled && this.gps.gpsService.kmlEnabled) {
					secondaryFileSizes = AppConfig.formatBytes(this.gps.gpsService.secondaryLogSize) + "   " + AppConfig.formatBytes(this.gps.gpsService.secondaryGpxWriter.bytesWritten) + "   " + AppConfig.formatBytes(this.gps.gpsService.secondaryKmlWriter.bytesWritten);
				} else if (this.gps.gpsService.logEnabled && this.gps.gpsService.gpxEnabled && this.gps.gpsService.csvEnabled) {
					secondaryFileSizes = AppConfig.formatBytes(this.gps.gpsService.secondaryLogSize) + "   " + AppConfig.formatBytes(this.gps.gpsService.secondaryGpxWriter.bytesWritten) + "   " + AppConfig.formatBytes(this.gps.gpsService.secondaryCsvWriter.bytesWritten);
				} else if (this.gps.gpsService.gpxEnabled && this.gps.gpsService.kmlEnabled && this.gps.gpsService.csvEnabled) {
					secondaryFileSizes = AppConfig.formatBytes(this.gps.gpsService.secondaryGpxWriter.bytesWritten) + "   " + AppConfig.formatBytes(this.gps.gpsService.secondaryKmlWriter.bytesWritten) + "   " + AppConfig.formatBytes(this.gps.gpsService.secondaryCsvWriter.bytesWritten);
				} else if (this.gps.gpsService.logEnabled && this.gps.gpsService.kmlEnabled && this.gps.gpsService.csvEnabled) {
					secondaryFileSizes = AppConfig.formatBytes(this.gps.gpsService.secondaryLogSize) + "   " + AppConfig.formatBytes(this.gps.gpsService.secondaryKmlWriter.bytesWritten) + "   " + AppConfig.formatBytes(this.gps.gpsService.secondaryCsvWriter.bytesWritten);
				} else if (this.gps.gpsService.logEnabled && this.gps.gpsService.gpxEnabled) {
					secondaryFileSizes = AppConfig.formatBytes(this.gps.gpsService.secondaryLogSize) + "   " + AppConfig.formatBytes(this.gps.gpsService.secondaryGpxWriter.bytesWritten);
				} else if (this.gps.gpsService.logEnabled && this.gps.gpsService.kmlEnabled) {
					secondaryFileSizes = AppConfig.formatBytes(this.gps.gpsService.secondaryLogSize) + "   " + AppConfig.formatBytes(this.gps.gpsService.secondaryKmlWriter.bytesWritten);
				} else if (this.gps.gpsService.logEnabled && this.gps.gpsService.csvEnabled) {
					secondaryFileSizes = AppConfig.formatBytes(this.gps.gpsService.secondaryLogSize) + "   " + AppConfig.formatBytes(this.gps.gpsService.secondaryCsvWriter.bytesWritten);
				} else if (this.gps.gpsService.gpxEnabled && this.gps.gpsService.csvEnabled) {
					secondaryFileSizes = AppConfig.formatBytes(this.gps.gpsService.secondaryGpxWriter.bytesWritten) + "   " + AppConfig.formatBytes(this.gps.gpsService.secondaryCsvWriter.bytesWritten);
				} else if (this.gps.gpsService.kmlEnabled && this.gps.gpsService.csvEnabled) {
					secondaryFileSizes = AppConfig.formatBytes(this.gps.gpsService.secondaryKmlWriter.bytesWritten) + "   " + AppConfig.formatBytes(this.gps.gpsService.secondaryCsvWriter.bytesWritten);
				} else if (this.gps.gpsService.gpxEnabled && this.gps.gpsService.kmlEnabled) {
					secondaryFileSizes = AppConfig.formatBytes(this.gps.gpsService.secondaryGpxWriter.bytesWritten) + "   " + AppConfig.formatBytes(this.gps.gpsService.secondaryKmlWriter.bytesWritten);
				} else if (this.gps.gpsService.logEnabled) {
					secondaryFileSizes = AppConfig.formatBytes(this.gps.gpsService.secondaryLogSize);
				} else if (this.gps.gpsService.gpxEnabled) {
					secondaryFileSizes = AppConfig.formatBytes(this.gps.gpsService.secondaryGpxWriter.bytesWritten);
				} else if (this.gps.gpsService.kmlEnabled) {
					secondaryFileSizes = AppConfig.formatBytes(this.gps.gpsService.secondaryKmlWriter.bytesWritten);
				} else if (this.gps.gpsService.csvEnabled) {
					secondaryFileSizes = AppConfig.formatBytes(this.gps.gpsService.secondaryCsvWriter.bytesWritten);
				}
				fileSizes = fileSizes + "\n" + secondaryFileSizes;
			}
			GPS.updateRow(this.gps, this.gps.sizeRow, "line2", fileSizes, R.string.lbl_FileSize);
			GPS.updateRow(this.gps, this.gps.durationRow, "line2", this.gps.gpsService.getDuration(), R.string.lbl_Duration);
			// With step logging on, the step count follows the track length after three spaces.
			String trackLength = AppConfig.formatDistanceAlt(this.gps.gpsService.totalDistance);
			String lengthText = Prefs.prefs_step_log ? trackLength + "   " + this.gps.gpsService.stepCount + " steps" : trackLength;
			GPS.updateRow(this.gps, this.gps.lengthRow, "line2", lengthText, R.string.lbl_Length);
			GPS.updateRow(this.gps, this.gps.stopsRow, "line2", this.gps.gpsService.getStops(), R.string.lbl_Stops);
			DebugLog.logDebug(this.gps.logTag, "LogSize = " + fileSizes);
			DebugLog.logDebug(this.gps.logTag, "LogDuration = " + this.gps.gpsService.getDuration());
			DebugLog.logDebug(this.gps.logTag, "LogLength = " + AppConfig.formatDistanceAlt(this.gps.gpsService.totalDistance));
		}
		// In dual mode without mock, each satellite, quality, DOP and DGPS row pairs the primary
		// value with the secondary value around " :: ". The satellite views get the primary and
		// secondary counts as their two parts.
		if (Prefs.prefs_bt_support && Prefs.prefs_bt_dual && !Prefs.prefs_bt_mock) {
			GPS.updateRow(this.gps, this.gps.gpsSatellitesRow, "line2", this.gps.gpsService.activeSats + " / " + this.gps.gpsService.visibleSats + " :: " + this.gps.gpsService.secondaryActiveSats + " / " + this.gps.gpsService.secondaryVisibleSats, R.string.lbl_GPS_Sats);
			if (AppConfig.showSatView) {
				this.gps.satViewAlt.setLabel(SatViewModes.SATELLITES, this.gps.gpsService.activeSats + " / " + this.gps.gpsService.visibleSats, this.gps.gpsService.secondaryActiveSats + " / " + this.gps.gpsService.secondaryVisibleSats);
			}
			if (AppConfig.useActionBarDefault) {
				this.gps.satViewPrimary.setValues(SatViewModes.SATELLITES, "Sats: " + this.gps.gpsService.activeSats + " / " + this.gps.gpsService.visibleSats, "Sats: " + this.gps.gpsService.secondaryActiveSats + " / " + this.gps.gpsService.secondaryVisibleSats);
			}
			GPS.updateRow(this.gps, this.gps.qualityRow, "line2", this.gps.gpsService.quality + " :: " + this.gps.gpsService.secondaryQuality, R.string.lbl_Quality);
			GPS.updateRow(this.gps, this.gps.pdopRow, "line2", this.gps.gpsService.pdop + " :: " + this.gps.gpsService.secondaryPdop, R.string.lbl_PDOP);
			GPS.updateRow(this.gps, this.gps.hdopRow, "line2", this.gps.gpsService.hdop + " :: " + this.gps.gpsService.secondaryHdop, R.string.lbl_HDOP);
			GPS.updateRow(this.gps, this.gps.vdopRow, "line2", this.gps.gpsService.vdop + " :: " + this.gps.gpsService.secondaryVdop, R.string.lbl_VDOP);
			GPS.updateRow(this.gps, this.gps.dgpsAgeRow, "line2", this.gps.gpsService.dgpsAge + " :: " + this.gps.gpsService.dualForegroundStart, R.string.lbl_DGPS_age);
			GPS.updateRow(this.gps, this.gps.dgpsStationRow, "line2", this.gps.gpsService.dgpsStationId + " :: " + this.gps.gpsService.secondaryDgpsStationId, R.string.lbl_DGPS_statid);
		} else {
			// Single receiver: each row shows only the primary value, and the satellite views
			// leave their second part empty.
			GPS.updateRow(this.gps, this.gps.gpsSatellitesRow, "line2", this.gps.gpsService.activeSats + " / " + this.gps.gpsService.visibleSats, R.string.lbl_GPS_Sats);
			if (AppConfig.showSatView) {
				this.gps.satViewAlt.setLabel(SatViewModes.SATELLITES, this.gps.gpsService.activeSats + " / " + this.gps.gpsService.visibleSats, "");
			}
			if (AppConfig.useActionBarDefault) {
				this.gps.satViewPrimary.setValues(SatViewModes.SATELLITES, "Sats: " + this.gps.gpsService.activeSats + " / " + this.gps.gpsService.visibleSats, "");
			}
			GPS.updateRow(this.gps, this.gps.qualityRow, "line2", "" + this.gps.gpsService.quality, R.string.lbl_Quality);
			GPS.updateRow(this.gps, this.gps.pdopRow, "line2", "" + this.gps.gpsService.pdop, R.string.lbl_PDOP);
			GPS.updateRow(this.gps, this.gps.hdopRow, "line2", "" + this.gps.gpsService.hdop, R.string.lbl_HDOP);
			GPS.updateRow(this.gps, this.gps.vdopRow, "line2", "" + this.gps.gpsService.vdop, R.string.lbl_VDOP);
			GPS.updateRow(this.gps, this.gps.dgpsAgeRow, "line2", "" + this.gps.gpsService.dgpsAge, R.string.lbl_DGPS_age);
			GPS.updateRow(this.gps, this.gps.dgpsStationRow, "line2", "" + this.gps.gpsService.dgpsStationId, R.string.lbl_DGPS_statid);
		}
		// The provider summary built at 225 is written to the fix row here.
		GPS.updateRow(this.gps, this.gps.fixLostRow, "line2", providers, R.string.lbl_FixValid);
		// The GPS provider row reads "Mock" in dual mock mode. Otherwise it reads valid or invalid
		// by fixState, with the lost-fix count, an optional " (BT)" suffix and the secondary
		// Bluetooth status in dual mode. It shows the disabled string when the GPS provider is
		// off.
		if (this.gps.locationManager.isProviderEnabled("gps")) {
			String secondaryInfo = "";
			if (Prefs.prefs_bt_support && Prefs.prefs_bt_dual) {
				secondaryInfo = " :: " + this.gps.gpsService.btGpsStatus;
			}
			if (Prefs.prefs_bt_support && Prefs.prefs_bt_dual && Prefs.prefs_bt_mock) {
				GPS.updateRow(this.gps, this.gps.gpsProviderRow, "line2", "Mock" + secondaryInfo, R.string.lbl_FixValid);
			} else {
				String sourceSuffix = "";
				if (Prefs.prefs_bt_support && !Prefs.prefs_bt_dual) {
					// With Bluetooth support on and not dual, only a fix from the internal GPS
					// that did not arrive over Bluetooth drops the suffix. A null location also
					// gets " (BT)".
					if (tmpLoc != null && tmpLoc.source == LocationSource2.GPS && !tmpLoc.fromBluetooth) {
						sourceSuffix = "";
					} else {
						sourceSuffix = " (BT)";
					}
				}
				if (this.gps.gpsService.fixState == 0) {
					GPS.updateRow(this.gps, this.gps.gpsProviderRow, "line2", this.gps.getString(R.string.invalid_, Integer.valueOf(this.gps.gpsService.lostFixCount)) + sourceSuffix + secondaryInfo, R.string.lbl_FixValid);
				} else {
					GPS.updateRow(this.gps, this.gps.gpsProviderRow, "line2", this.gps.getString(R.string.valid_, Integer.valueOf(this.gps.gpsService.lostFixCount)) + sourceSuffix + secondaryInfo, R.string.lbl_FixValid);
				}
			}
		} else {
			this.gps.gpsProviderRow.put("line2", this.gps.getString(R.string.disabled));
		}
		// Network row: disabled when the provider is off, "not used" when the network preference
		// is 0 or less, and otherwise valid or invalid by whether any network fix has arrived.
		if (this.gps.locationManager.isProviderEnabled("network")) {
			if (Prefs.prefs_network_provider > 0) {
				if (AppConfig.lastNetworkLocation == null) {
					this.gps.jobDetails.put("line2", this.gps.getString(R.string.invalid));
				} else {
					this.gps.jobDetails.put("line2", this.gps.getString(R.string.valid));
				}
			} else {
				this.gps.jobDetails.put("line2", this.gps.getString(R.string.not_used));
			}
		} else {
			this.gps.jobDetails.put("line2", this.gps.getString(R.string.disabled));
		}
		// Notified once, after all row writes, so the list redraws with this pass's values. A row
		// changed after this point would wait for the next notify to appear.
		this.gps.eventListener.notifyDataSetChanged();
		// The grid buttons follow service state. StartLog shows the stop label while logging.
		// PauseLog shows the new/resume label when that preference is on, otherwise resume while
		// paused and pause otherwise.
		if (Prefs.prefs_show_custom_grid && this.gps.customGrid.adapter != null) {
			if (this.gps.gpsService.logging) {
				this.gps.customGrid.adapter.labels.put("StartLog", this.gps.getString(R.string.StopLog));
			} else {
				this.gps.customGrid.adapter.labels.put("StartLog", this.gps.getString(R.string.StartLog));
			}
			if (Prefs.prefs_new_resume) {
				this.gps.customGrid.adapter.labels.put("PauseLog", this.gps.getString(R.string.NewResumeLog));
			} else if (this.gps.gpsService.paused) {
				this.gps.customGrid.adapter.labels.put("PauseLog", this.gps.getString(R.string.ResumeLog));
			} else {
				this.gps.customGrid.adapter.labels.put("PauseLog", this.gps.getString(R.string.PauseLog));
			}
			this.gps.customGrid.adapter.notifyDataSetChanged();
		}
		// Same relabelling for the main custom grid, gated by its own preference and adapter.
		if (Prefs.prefs_custom_grid_main_active && this.gps.customGridMain.adapter != null) {
			if (this.gps.gpsService.logging) {
				this.gps.customGridMain.adapter.labels.put("StartLog", this.gps.getString(R.string.StopLog));
			} else {
				this.gps.customGridMain.adapter.labels.put("StartLog", this.gps.getString(R.string.StartLog));
			}
			if (Prefs.prefs_new_resume) {
				this.gps.customGridMain.adapter.labels.put("PauseLog", this.gps.getString(R.string.NewResumeLog));
			} else if (this.gps.gpsService.paused) {
				this.gps.customGridMain.adapter.labels.put("PauseLog", this.gps.getString(R.string.ResumeLog));
			} else {
				this.gps.customGridMain.adapter.labels.put("PauseLog", this.gps.getString(R.string.PauseLog));
			}
			this.gps.customGridMain.adapter.notifyDataSetChanged();
		}
		// The pager and navigation are refreshed only while the satellite view is shown.
		if (AppConfig.showSatView) {
			if (this.gps.pagerAdapter != null) {
				this.gps.pagerAdapter.notifyDataSetChanged();
			}
			if (this.gps.navigationHelper != null) {
				NavigationHelper.refresh();
			}
		}
		// The touch-block flags are written as plain text.
		this.gps.permBlockRow.put("line2", MyTouchableWrapper.permBlock + "");
		this.gps.tempBlockRow.put("line2", MyTouchableWrapper.tmpBlock + "");
		// This block runs only with a primary map holder, live logging on and view mode 0. It
		// feeds the last location to the listener, sets the map's live mode from the logging flag,
		// and drives the follow countdown.
		if (this.gps.jhPrimary != null && this.gps.liveLogEnabled && AppConfig.viewMode == 0) {
			AdvLocation lastKnownLocation = AppConfig.getLastLocation();
			if (this.gps.locationChangedListener != null && lastKnownLocation != null) {
				this.gps.locationChangedListener.onLocationChanged(lastKnownLocation);
			}
			this.gps.jhPrimary.setLiveAndLoad(this.gps.gpsService.logging, false);
			if (this.gps.mapController != null) {
				this.gps.mapController.setLiveAndLoad(this.gps.gpsService.logging, false);
			}
			// While follow is paused and the follow bar is not visible, the follow button's click
			// is triggered.
			if (MyTouchableWrapper.followPaused && this.gps.followButton != null && this.gps.followLayout != null && this.gps.followLayout.getVisibility() != View.VISIBLE) {
				if (this.gps.followButton != null) {
					this.gps.followButton.callOnClick();
				}
			} else if (!MyTouchableWrapper.followPaused) {
				// seconds left until the map follows the position again
				if (this.gps.followLayout != null && this.gps.followLayout.getVisibility() == View.VISIBLE) {
					// The countdown is 15 minus the whole seconds between touchDownTime and
					// tmpTime: a 4500 ms gap gives 15 - 4 = 11 and shows "Follow [11]". Values 1
					// to 15 keep the bar showing. Values below 0 or above 17 trigger the follow
					// click, and 0, 16 and 17 change nothing.
					long countdownTimer = 15L - (MyTouchableWrapper.touchDownTime - MyTouchableWrapper.tmpTime) / 1000L;
					if (countdownTimer > 0L && countdownTimer < 16L) {
						this.gps.followLayout.setVisibility(View.VISIBLE);
						this.gps.followButton.setText("Follow [" + countdownTimer + "]");
					} else if (countdownTimer < 0L || countdownTimer > 17L) {
						this.gps.followButton.callOnClick();
					}
				} else if (MyTouchableWrapper.touchDownTime != 0L && this.gps.followLayout != null && this.gps.followLayout.getVisibility() == View.GONE
						&& MyTouchableWrapper.touchDownTime > MyTouchableWrapper.tmpTime) {
					// For a hidden bar after a newer touch, the countdown must be above 2 to show
					// it. A 13000 ms gap gives 2, which neither shows the bar nor clicks.
					long countdownTimer = 15L - (MyTouchableWrapper.touchDownTime - MyTouchableWrapper.tmpTime) / 1000L;
					if (countdownTimer > 2L && countdownTimer < 16L) {
						this.gps.followLayout.setVisibility(View.VISIBLE);
						this.gps.followButton.setText("Follow [" + countdownTimer + "]");
					} else if (countdownTimer < 0L || countdownTimer > 17L) {
						this.gps.followButton.callOnClick();
					}
				}
			}
		}
		// Same live feed and follow countdown for the secondary map in the custom grid, using its
		// own follow layout and button. There is no paused-follow click here.
		if (Prefs.prefs_show_custom_grid && this.gps.jhSecondary != null) {
			AdvLocation lastKnownLocation = AppConfig.getLastLocation();
			if (this.gps.locationListenerAlt != null && lastKnownLocation != null) {
				this.gps.locationListenerAlt.onLocationChanged(lastKnownLocation);
			}
			this.gps.jhSecondary.setLiveAndLoad(this.gps.gpsService.logging, false);
			if (!MyTouchableWrapper.followPaused) {
				if (this.gps.cgFollowLayout != null && this.gps.cgFollowLayout.getVisibility() == View.VISIBLE) {
					// Same countdown as the primary map: 15 minus the whole seconds of the touch
					// gap, shown for 1 to 15, clicked below 0 or above 17.
					long countdownTimer = 15L - (MyTouchableWrapper.touchDownTime - MyTouchableWrapper.tmpTime) / 1000L;
					if (countdownTimer > 0L && countdownTimer < 16L) {
						this.gps.cgFollowLayout.setVisibility(View.VISIBLE);
						this.gps.cgFollowButton.setText("Follow [" + countdownTimer + "]");
					} else if (countdownTimer < 0L || countdownTimer > 17L) {
						this.gps.cgFollowButton.callOnClick();
					}
				} else if (MyTouchableWrapper.touchDownTime != 0L && this.gps.cgFollowLayout != null && this.gps.cgFollowLayout.getVisibility() == View.GONE
						&& MyTouchableWrapper.touchDownTime > MyTouchableWrapper.tmpTime) {
					// As for the primary map, a hidden bar reappears only for countdown values 3
					// to 15.
					long countdownTimer = 15L - (MyTouchableWrapper.touchDownTime - MyTouchableWrapper.tmpTime) / 1000L;
					if (countdownTimer > 2L && countdownTimer < 16L) {
						this.gps.cgFollowLayout.setVisibility(View.VISIBLE);
						this.gps.cgFollowButton.setText("Follow [" + countdownTimer + "]");
					} else if (countdownTimer < 0L || countdownTimer > 17L) {
						this.gps.cgFollowButton.callOnClick();
					}
				}
			}
		}
		// The flag is cleared before posting so each request is served once. The map's refresh
		// runs 100 ms later on its own handler, and an exception here is only logged so the pass
		// still reaches the reschedule.
		if (AppConfig.poiRefreshPending) {
			AppConfig.poiRefreshPending = false;
			if (this.gps.jhPrimary != null) {
				try {
					this.gps.jhPrimary.handler.postDelayed(this.gps.jhPrimary.refreshRunnable, 100L);
				} catch (Exception e3) {
					DebugLog.logErrorWithTrace(this.gps.logTag, "POIRefresh exception", e3);
				}
			}
		}
		// The next pass starts 1000 ms after this one ends, so the period is one second plus the
		// pass time. An uncaught exception earlier in run skips this post and stops the loop.
		if (this.gps.altServiceBound) {
			this.gps.uiHandler.postDelayed(this, 1000L);
		}
		// Elapsed nanoseconds for this pass: a start of 1000000 and an end of 4500000 give
		// 3500000, or 3.5 ms.
		long estimatedTime = System.nanoTime() - startUpdater;
	}
}
