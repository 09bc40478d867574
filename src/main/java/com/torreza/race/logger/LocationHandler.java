/*
 * Runs each location fix through a fixed sequence of steps against state kept in a GPSService: an
 * acceptance check, optional Kalman smoothing, a jump filter, and then either trigger-based
 * logging for Bluetooth fixes or the full path for internal fixes. The internal path updates the
 * last-known locations, records a start position, forwards NMEA text over Bluetooth, and runs stop
 * and standby detection that can request fixes or switch GPS off. It then decides from encoded
 * trigger values whether to log and broadcast, and detects finish-line crossings, which produce
 * log entries, an email and optionally an SMS. Previous positions, anchors, trigger times, markers
 * and queues all live in service fields and carry over between calls, so each call's result
 * depends on the calls before it.
 */
package com.torreza.race.logger;

import android.os.SystemClock;

import com.torreza.DebugLog;
import com.torreza.ToastMode;
import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.position.PositionMarker;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Processes location fixes delivered to {@link GPSService}.
 */
final class LocationHandler {

	/**
	 * Every value this handler reads or changes between fixes lives in this service, including
	 * filter state, anchors, trigger times, finish-line markers and the mail and broadcast queues.
	 */
	final GPSService service;

	private LocationHandler(final GPSService service) {
		this.service = service;
	}

	/**
	 * Delegates to the private constructor, and the byte argument is ignored.
	 */
	LocationHandler(final GPSService service, final byte unused) {
		this(service);
	}

	/**
	 * Processes one fix from top to bottom and returns early at the acceptance check, at the jump
	 * filter and when nothing is to be broadcast. The fix object itself is changed along the way,
	 * through its step count, its Kalman position, its speed value, its time offset and sometimes
	 * its altitude, so later writers and queues see the modified fix.
	 */
	public final void handleLocation(AdvLocation loc) {

		// Flushing happens before the null check, so it runs even for a null fix.
		if (AppConfig.flushLogOnFix) service.flushLog();

		if (loc == null) {
			DebugLog.logWarning(GPSService.logTag,
					"MyLocationListener Adv :: Strange loc==null");
			return;
		}

		// Attach the current step count to the fix
		if (Prefs.prefs_step_log)
			loc.setCount(service.stepCount);

		// Both the "gps" and "fused" providers refresh the foreground timestamp before the
		// acceptance check, so a fix that is later rejected still counts as recent activity.
		if (loc.getProvider().equalsIgnoreCase("gps")) {
			AppConfig.lastForegroundTime = SystemClock.elapsedRealtime();
		} else if (loc.getProvider().equalsIgnoreCase("fused")) {
			AppConfig.lastForegroundTime = SystemClock.elapsedRealtime();
		}

		// Let the service decide whether the fix is accepted
		if (service.evaluateLocation(loc, false) == AcceptState.reject) {
			return;
		}

		// Calculate Kalman filter
		if (Prefs.getUseKalman()) {

			// In dual Bluetooth mode, Bluetooth fixes feed their own filter (btKalman), so the two
			// position streams are never averaged together. In all other cases, including mock
			// mode, the internal filter is used.
			if (Prefs.prefs_bt_support && Prefs.prefs_bt_dual && !Prefs.prefs_bt_mock && loc.fromBluetooth) {
				service.btKalman.update(loc.getLatitude(),
						loc.getLongitude(),
						loc.getAccuracy(),
						loc.getTime());
				// The fix's coordinates and accuracy are replaced with the filtered estimate, so
				// the jump filter and all logging below work on smoothed positions.
				loc.overridePosition(service.btKalman.getLatitude(),
						service.btKalman.getLongitude(),
						service.btKalman.getAccuracy());
			} else {
				service.kalman.update(loc.getLatitude(),
						loc.getLongitude(),
						loc.getAccuracy(),
						loc.getTime());
				loc.overridePosition(service.kalman.getLatitude(),
						service.kalman.getLongitude(),
						service.kalman.getAccuracy());
			}
		}

		// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
		// Jump filter: reject fixes that moved far more than the mean delta,
		// separately for Bluetooth and internal fixes
		// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
		if (Prefs.prefs_jump_filter) {
			// The log trigger is read here only to relax the filter: for time-based triggers (100
			// and up) the trigger-distance condition always passes.
			final int trigger_distance = Prefs.getKmlTrigger();

			if (Prefs.prefs_bt_support && Prefs.prefs_bt_dual && !Prefs.prefs_bt_mock && loc.fromBluetooth) {
				// Bluetooth fixes keep their own previous position and delta history (btPrevLat,
				// btPrevLon, btDeltas), which are separate from the internal ones.
				double new_delta = AppConfig.haversineDistance(
						service.btPrevLat,
						service.btPrevLon,
						loc.getLatitude(),
						loc.getLongitude(),
						"meter"
				);
				// An exact 0,0 previous position means no earlier fix, so the delta is forced to
				// 0. A delta of 0 fails the "> 10" test, so the first fix can never be rejected.
				if (service.btPrevLat == 0 && service.btPrevLon == 0) {
					new_delta = 0;
				}

				final double mean_delta = GPSService.meanOf(service.btDeltas);

				// Remember current position for next mean filter invocation
				service.btPrevLat = loc.getLatitude();
				service.btPrevLon = loc.getLongitude();

				// All four conditions must hold to reject. For example, with a mean of 5 m,
				// trigger 20 and minimum distance 0, a 40 m jump is rejected (40 > 15, > 10, > 20,
				// > 0), while a 12 m jump passes because 12 is not above 15.
				if (new_delta > mean_delta*3 && new_delta > 10 && (trigger_distance >= 100 ||
						new_delta > trigger_distance) && new_delta > Prefs.getMinDistance()) {
					if (service.uiLog != null) {
						service.uiLog.log(ToastMode.debug,"<b>Filter (reject): </b>"+ AppConfig.dateFormatWithZone.format(loc.getTimeOrReference()),
								"<b>Reason: </b> dist_bt>mean*3" ,
								"<b>Accuracy: </b>"+ AppConfig.formatMeters(loc.getAccuracy())+" <b>Delta:</b> "+ AppConfig.formatMeters(new_delta),
								"<b>Position: </b>"+ AppConfig.formatLatLng(loc.getLatitude())+", "
										+ AppConfig.formatLatLng(loc.getLongitude())+", "
										+ AppConfig.formatAltitude(loc.getAltitude())+" ["+loc.getProviderLabel()+"]"

						);
					}
					// Do not update current position with invalid location
					return;
				} else {
					// Position is OK, remember delta for next mean value
					service.btDeltas.add(new_delta);
				}
			} else {
				// This is the same filter as the Bluetooth branch but uses the internal previous
				// position and gpsDeltas.
				double new_delta = AppConfig.haversineDistance(
						service.prevLat,
						service.prevLon,
						loc.getLatitude(),
						loc.getLongitude(),
						"meter"
				);

				if (service.prevLat == 0 && service.prevLon == 0) {
					new_delta = 0;
				}

				final double mean_delta = GPSService.meanOf(service.gpsDeltas);

				// Remember current position for next mean filter invocation
				service.prevLat = loc.getLatitude();
				service.prevLon = loc.getLongitude();

				// This uses the same rejection rule as the Bluetooth branch, applied to internal
				// fixes.
				if (new_delta > mean_delta*3 && new_delta > 10 && (trigger_distance >= 100 ||
						new_delta > trigger_distance) && new_delta > Prefs.getMinDistance()) {
					if (service.uiLog != null) {
						service.uiLog.log(ToastMode.debug, "<b>Filter (reject): </b>" + AppConfig.dateFormatWithZone.format(loc.getTimeOrReference()),
								"<b>Reason: </b> dist>mean*3",
								"<b>Accuracy: </b>" + AppConfig.formatMeters(loc.getAccuracy()) + " <b>Delta:</b> " + AppConfig.formatMeters(new_delta),
								"<b>Position: </b>" + AppConfig.formatLatLng(loc.getLatitude()) + ", "
										+ AppConfig.formatLatLng(loc.getLongitude()) + ", "
										+ AppConfig.formatAltitude(loc.getAltitude()) + " [" + loc.getProviderLabel() + "]"

						);
					}
					// Do not update current position with invalid location
					return;
				} else {
					// Position is OK, remember delta for next mean value
					service.gpsDeltas.add(new_delta);
				}
			}
		}

		// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
		// Handle fixed log intervals for Bluetooth fixes in dual mode
		// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
		if (Prefs.prefs_bt_support && Prefs.prefs_bt_dual && !Prefs.prefs_bt_mock && loc.fromBluetooth) {
			// The current wall-clock time, not the fix time, is compared against prevTriggerTime
			// below.
			GregorianCalendar tn = new GregorianCalendar();

			// This is the distance from the last logged Bluetooth position (the anchor). Distance
			// triggers measure from it, and it is also exposed as btDistance.
			final double new_distance = AppConfig.haversineDistance(
					service.btAnchorLat,
					service.btAnchorLon,
					loc.getLatitude(),
					loc.getLongitude(),
					"meter"
			);
			service.btDistance = new_distance;

			// Calculate trigger distance
			int trigger_distance = Prefs.getKmlTrigger();

			if (AppConfig.useActionBarDefault && service.secondTrigger) {
				// The second trigger value is parsed from a preference string. secondTrigger
				// itself is computed later in the internal path, so it reflects the state left by
				// an earlier fix.
				trigger_distance = Integer.parseInt(Prefs.prefs_kml_trigger_2nd);
			}

			boolean doLog = false;
			// Trigger encoding: 0 logs every fix, 1 to 99 is a minimum distance in metres, 101 to
			// 999 is seconds plus 100, and values above 1000 are seconds plus 1000. Exactly 100
			// matches no branch, so nothing is logged.
			if (trigger_distance == 0) {
				// Every fix
				doLog = true;
			}
			else if (trigger_distance < 100) {
				// Log position fixes by minimum distance travelled
				if (new_distance >= trigger_distance) {
					doLog = true;
				}
			}
			else if (trigger_distance > 100) {
				// Log position fixes by time interval
				if (trigger_distance > 100 && trigger_distance < 1000) {
					// For example, 130 becomes 30 seconds and 1300 becomes 300 seconds. Exactly
					// 1000 is not reduced and stays 1000 seconds.
					trigger_distance = trigger_distance - 100;
				}
				if (trigger_distance > 1000) {
					trigger_distance = trigger_distance - 1000;
				}
				GregorianCalendar tt = (GregorianCalendar)service.prevTriggerTime.clone();
				tt.add(Calendar.SECOND,trigger_distance);

				// The fix logs only once the interval since prevTriggerTime has passed. Even then,
				// a positive minimum distance from the anchor must also be met.
				if (tn.after(tt)) {
					if (Prefs.getMinDistance() <= 0 || new_distance >= Prefs.getMinDistance()) {
						// Log position only if user defined min. distance met
						doLog = true;
					}
				}
			}
			if (doLog) {
				final Date sinceWriteDate = new Date();
				// Logging moves the anchor and restarts the interval, so the next distance and
				// time checks count from this fix.
				service.btAnchorLat = loc.getLatitude();
				service.btAnchorLon = loc.getLongitude();
				service.prevTriggerTime = new GregorianCalendar();

				if (service.tracking) {
					// While tracking, the fix's speed value is set to the running total distance.
					// The time offset is the time since the track start plus the stored offset:
					// for a track started 60 s ago with timeOffset 5000, it is 65000 ms.
					loc.setSpeedValue(service.totalDistance);
					loc.setTimeOffset(
							sinceWriteDate.getTime()-
									service.trackStart.getTime() + service.timeOffset);
				}

				// Bluetooth fixes in dual mode go only to the CSV, text and timed-text writers.
				// None of the internal-path processing (UI state, stop detection, finish line,
				// broadcast) applies to them.
				service.csvWriter.write(loc);
				service.txtWriter.write(loc);

				if (service.tracking)
					service.timedTxtWriter.writeTimed(loc,
							sinceWriteDate.getTime()-
									service.trackStart.getTime() + service.timeOffset);
			}

		} else {
		// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
		// Internal or fused fix: update UI, remember location
		// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
			if (service.maxSpeed < loc.getSpeed())
				service.maxSpeed = loc.getSpeed();

			// The "gps" and "fused" providers both count as the GPS location, and every other
			// provider is stored as the network location.
			if (loc.getProvider().equalsIgnoreCase("gps")) {
				AppConfig.lastForegroundTime = SystemClock.elapsedRealtime();
				AppConfig.lastGpsLocation = loc;
			} else if (loc.getProvider().equalsIgnoreCase("fused")) {
				AppConfig.lastForegroundTime = SystemClock.elapsedRealtime();
				AppConfig.lastGpsLocation = loc;
			} else {
				AppConfig.lastNetworkLocation = loc;
			}

			service.setStatusFlag(false);
			service.setRecordFlag(false);

			//noinspection ConstantConditions
			if (service.startPosition == null && service.tracking  && loc != null) {
				// Automatically remember start position if tracking enabled
				service.startPosition = new GeoPosition(loc);
				// A start position is created at most once per session, because startPosition
				// stays set afterwards. resetSession runs after the title is read, and the start
				// entry is logged with a different addLogEntry variant depending on whether log
				// stops is enabled.
				String desc = service.getLocationInfo(service.startPosition).title;
				service.resetSession();
				if (Prefs.getLogStopsEnabled()) {
					service.addLogEntry(service.startPosition.getLocation(), "Start: " + desc, true, 2);
				} else {
					service.addLogEntry(service.startPosition.getLocation(),
							2,
							"Start: "+desc,
							true,
							2,
							true,
							true
					);
				}

				// Switch GPS off after the first fix when long time intervals are configured
				int trigger_distance = Prefs.getKmlTrigger();

				// A primary trigger of 115 or more is a time trigger of at least 15 s in the 101
				// to 999 range, and any value above 1000 also qualifies. GPS is then switched off
				// right after the first fix, and the time is recorded in deactivateTime.
				if (Prefs.prefs_ensure_gps_deactivation_on_time && trigger_distance >= 115) {

					DebugLog.showToast(service, "GPS_DEACTIVATE","Ensure Deactivation Start [to: "+trigger_distance+
							" acc: "+loc.getAccuracy()+"] -> RealDeactivate",ToastMode.verbose);
					if (service.uiLog != null) {
						service.uiLog.log(ToastMode.debug, "<b>Update: </b> Ensure Deactivation Start [to: " + trigger_distance +
								" acc: " + loc.getAccuracy() + "] -> Deactivate GPS");
					}

					service.deactivateGps("ensure");
					service.deactivateTime = service.currentTimeMs();
				}
			}

			// Don't forward fixes that came from Bluetooth back to the BT port
			if (!service.nmeaPaused && !loc.fromBluetooth) {
				// The NMEA text is formatted at most once per fix and reused for Bluetooth output.
				// nmeaLength captures the text buffer length only when an NMEA log exists.
				String nmea = null;
				if (service.nmeaLog != null) {
					nmea = service.nmeaFormatter.format(loc);
					service.nmeaLength = service.textBuffer.length();
				}

				if (service.btOutputStream != null) {
					if (nmea == null) {
						nmea = service.nmeaFormatter.format(loc);
					}

					// Forward only when a server address is set and internal forwarding is off
					boolean sif = Prefs.prefs_bt_forward_internal;
					// A blank server address forces sif to true, which blocks forwarding just as
					// the internal-forwarding preference does.
					if (Prefs.prefs_bt_address_server.trim().equalsIgnoreCase(""))
						sif = true;

					if (!sif) {
						try {
							// A write failure resets the Bluetooth connection, and processing
							// continues with the next step.
							service.btOutputStream.write(nmea.getBytes());
						} catch (final IOException e) {
							DebugLog.logErrorWithTrace("BTs", "onNmeaReceived", e);
							service.resetBt(true);
						}
					}
				}
			}

			if (loc == null) {
				return;
			}

			// Log stops: compare the fix against the reference position
			if (Prefs.getLogStopsEnabled()) {
				double m_dist;
				final GregorianCalendar tn = new GregorianCalendar();
				if (service.refPosition == null) {
					// Without a reference position a fix is requested and the distance counts as
					// 0, so this fix is treated as not having moved.
					GPSService.requestFix(service, loc);
					m_dist = 0;
				} else {
					m_dist = AppConfig.haversineDistance(
							service.refPosition.latitude,
							service.refPosition.longitude,
							loc.getLatitude(),
							loc.getLongitude(),
							"meter"
					);
				}
				service.referenceDistance = m_dist;

				// The movement threshold is the largest of 15 m, 1.25 times the fix's raw accuracy
				// and the reference's accuracy. For example, a raw accuracy of 20 gives 25 m, and
				// a reference accuracy of 30 then raises it to 30 m.
				double chk = 15;

				// Check against GPS accuracy plus point accuracy
				double racc = loc.getRawAccuracy();
				double rref = service.refPosition.getLocation().getAccuracy();

				// Dereference advanced GPS location
				if (service.refPosition.getAdvLocation() != null)
					rref = service.refPosition.getAdvLocation().getRawAccuracy();

				final double fullacc = 1.25;
				if (fullacc *racc > 15) chk  = fullacc *racc;
				if (rref > chk)         chk  = rref;
				DebugLog.logVerbose("LogStops","m_dist: " + m_dist + " >= chk: " + chk + " Acc loc: " +
						racc + " Acc ref: " + rref);

				// Moved: by distance, or by steps when step based standby is used
				if ((!Prefs.prefs_use_gps_standby_with_steps && m_dist >= chk) ||
						(Prefs.prefs_use_gps_standby_with_steps &&
								(m_dist > 100 || service.refSteps == 0 || service.stepCount > service.refSteps + 10))
						) {
					// On movement, standby ends and a new fix is requested. A second fix request
					// with a reason is made only while standby is configured and elapsedSeconds()
					// is under 115.
					service.stopStandby();
					GPSService.requestFix(service, loc);

					if ((Prefs.prefs_use_gps_standby || Prefs.prefs_use_gps_standby_with_steps)
							&& service.elapsedSeconds() < 115) {
						GPSService.requestFixReason(service, loc, "m_dist>=" + chk);
					}
				} else {
					// Not moved: remember how long we have been idle
					service.idleTime = tn.getTime().getTime()-
							service.startedAt.getTime().getTime();
				}
			}

			// GPS standby: detect movement against the accelerometer reference position
			if ((Prefs.prefs_use_gps_standby || Prefs.prefs_use_gps_standby_with_steps)
						&& service.elapsedSeconds() < 115) {
				// This block uses the accelerometer reference (accelRef) and the fix's filtered
				// accuracy, whereas the log-stops block above uses the raw accuracy.
				final GregorianCalendar tn = new GregorianCalendar();

				double m_dista;
				if (service.accelRef == null) {
					GPSService.requestFixReason(service, loc, "ref_m_pos_accel = null");
					m_dista = 0;

				} else {
					m_dista = AppConfig.haversineDistance(
							service.accelRef.latitude,
							service.accelRef.longitude,
							loc.getLatitude(),
							loc.getLongitude(),
							"meter"
					);
				}
				service.accelDistance = m_dista;

				double chka = 15;

				// Check against GPS accuracy plus point accuracy
				double racca = loc.getAccuracy();
				double rrefa  = service.accelRef.getLocation().getAccuracy();

				// Dereference advanced GPS location
				if (service.accelRef.getAdvLocation() != null)
					rrefa = service.accelRef.getAdvLocation().getRawAccuracy();

				final double fullacca = 1.25;
				// The threshold is built as in log stops: the largest of 15 m, 1.25 times the
				// accuracy and the reference's accuracy.
				if (fullacca *racca > 15) chka  = fullacca *racca;
				if (rrefa > chka)        chka  = rrefa;

				// Mark the fix when no movement was seen for twice the log stops time
				if (service.lastMoveTime != null &&
						tn.getTime().getTime() - service.lastMoveTime.getTime().getTime() >
								Prefs.getLogStops() * 1000 * 2) {
					// The altitude is altered only when accelerometer mode is off and no movement
					// was seen for more than twice the log-stops time.
					if (!service.accelMode) {
						loc.setAltitude(-1111.11);
					}
				}

				// Moved: by distance, or by steps when step based standby is used
				if (!Prefs.prefs_use_gps_standby_with_steps && m_dista >= chka  ||
						(Prefs.prefs_use_gps_standby_with_steps &&
								(m_dista > 100 || service.refSteps == 0 || service.stepCount > service.refSteps + 10))) {

					GPSService.requestFixReason(service, loc, "m_dist_accel>=" + chka);
				} else {
					// With no recorded move time the elapsed time counts as 0, which keeps both
					// thresholds below from firing.
					service.accelElapsed = service.lastMoveTime == null ? 0 : tn.getTime().getTime() -
							service.lastMoveTime.getTime().getTime();

					// Two stages follow: with a log-stops time of 60 s, the accelerometer state is
					// reset after 60 s without movement, and GPS is deactivated after 120 s. Both
					// apply only in accelerometer mode.
					if (service.accelElapsed > Prefs.getLogStops() * 1000 && service.accelMode) {
						service.resetAccel();
					}

					// Still no movement: deactivate GPS
					if (service.accelElapsed > Prefs.getLogStops() * 1000 * 2 && service.accelMode) {
						GPSService.recordDeactivate("RealDeactivate");
						if (service.uiLog != null) {
							service.uiLog.log("<b>Accelerometer: </b> No movement, deactivate GPS");
						}
						service.deactivateWithReason("Accel, no move", true);
					}
				}
			}

			// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
			// Decide whether the fix is logged and broadcast
			// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

			final GregorianCalendar tn = new GregorianCalendar();
			// This is the distance from the anchor position. It drives the distance triggers, the
			// broadcast distance test and the total distance, and is exposed as lastDistance.
			final double new_distance = AppConfig.haversineDistance(
					service.anchorLat,
					service.anchorLon,
					loc.getLatitude(),
					loc.getLongitude(),
					"meter"
			);
			service.lastDistance = new_distance;

			// Recalculate time data
			service.updateTimes(loc, tn);

			// Calculate trigger distance
			final int kml_trigger = Prefs.getKmlTrigger();
			// kml_trigger keeps the primary value because the deactivation checks near the end use
			// it, even when the second trigger replaces trigger_distance.
			int trigger_distance = kml_trigger;

			if (AppConfig.useActionBarDefault && service.secondTrigger) {
				trigger_distance = Integer.parseInt(Prefs.prefs_kml_trigger_2nd);
			}

			boolean doLog = false;
			boolean doBroadcast = false;

			// Both values stay -1 when the trigger is exactly 100. They are only used in the
			// status messages below.
			int trigger_csv = -1;
			int trigger_broadcast = -1;

			if (trigger_distance == 0) {
				// Every fix
				trigger_csv = 0;
				doLog = true;
			}
			else if (trigger_distance < 100) {
				// Log position fixes by minimum distance travelled
				trigger_csv = 0;
				if (new_distance >= trigger_distance) {
					doLog = true;
				}
			}
			else if (trigger_distance > 100) {
				// Log position fixes by time interval:
				// 101-999 are seconds plus 100, values above 1000 are seconds plus 1000
				if (trigger_distance > 100 && trigger_distance < 1000) {
					trigger_distance = trigger_distance - 100;
				}

				if (trigger_distance > 1000) {
					trigger_distance = trigger_distance - 1000;
				}
				trigger_csv = trigger_distance;

				// Time triggers measure from lastStopTime, whereas the Bluetooth branch uses
				// prevTriggerTime.
				GregorianCalendar tt = (GregorianCalendar) service.lastStopTime.clone();
				tt.add(Calendar.SECOND, trigger_distance);

				if (tn.after(tt)) {
					if (Prefs.getMinDistance() <= 0 || new_distance >= Prefs.getMinDistance()) {
						// Log position only if user defined min. distance met
						doLog = true;
					}
				}
			}

			if (Prefs.prefs_broadcast) {
				// A broadcast mode of 0 or 1 mirrors the log decision. Larger values use the same
				// encoding as the log trigger, but count from lastBroadcastTime, and exactly 100
				// never broadcasts.
				if (Prefs.prefs_broadcast_mode <= 1) {
					// Broadcast the same data points we are saving
					doBroadcast = doLog;
					trigger_broadcast = trigger_csv;
				} else {
					// Own broadcast interval, encoded like the log trigger
					int n = Prefs.prefs_broadcast_mode;

					// Broadcast by minimum distance travelled
					if (n < 100) {
						trigger_broadcast = 0;
						// The distance broadcast test uses the anchor distance, not the distance
						// since the last broadcast.
						if (new_distance >= n) {
							doBroadcast = true;
						}
					}

					else if (n > 100) {
						// Broadcast by time interval
						if (n > 100 && n < 1000) {
							n = n - 100;
						}
						if (n > 1000) {
							n = n - 1000;
						}
						trigger_broadcast = n;

						GregorianCalendar tt2 = (GregorianCalendar) service.lastBroadcastTime.clone();
						tt2.add(Calendar.SECOND, n);

						if (tn.after(tt2)) {
							doBroadcast = true;
						}
					}
				}
			} else {
				trigger_broadcast = trigger_csv;
				doBroadcast = false;
			}

			// Switch to the second trigger once the finish line delay has passed
			if (service.tracking && Prefs.prefs_finishline) {
				// The delay preference is in minutes: a delay of 10 puts waitUntil 600000 ms after
				// the track start. The result affects which trigger the next fix uses.
				Date waitUntil = new Date(service.trackStart.getTime() + Prefs.prefs_finishline_delay * 1000 * 60);
				Date actualTime = new Date(tn.getTime().getTime());
				service.secondTrigger = waitUntil.getTime() < actualTime.getTime();
			} else {
				service.secondTrigger = false;
			}

			if (AppConfig.simulateFinishLine) {
				service.finishLine = null;
			}

			// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
			// Log current position data if the trigger fired
			// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
			if (doLog && !service.suppressLog) {
				// The current position is published before the writers run, so it updates even
				// when no track is being recorded.
				PositionMarker gs = new PositionMarker(loc);
				AppConfig.setCurrentPosition(service, gs);

				// The distance is added only when an anchor exists (not exactly 0,0) and the value
				// is a number, so the first segment from an unset anchor never inflates the total.
				if (!Double.isNaN(new_distance) && service.anchorLat !=0 &&
				   service.anchorLon != 0) {
					service.totalDistance += new_distance;
				}

				final Date sinceWriteDate = new Date();

				if (service.tracking) {
					loc.setSpeedValue(service.totalDistance);
					loc.setTimeOffset(
							sinceWriteDate.getTime() -
									service.trackStart.getTime() + service.timeOffset);
				}

				// A logged fix is written to the track sink, the GPX writer and the KML writer,
				// plus the timed GPX writer while tracking. This mirrors the CSV and text writers
				// of the Bluetooth branch.
				service.addLogEntry(service.trackSink, loc);

				service.gpxWriter.write(loc);
				service.kmlWriter.write(loc);

                if (service.tracking)
						service.timedGpxWriter.writeTimed(loc, sinceWriteDate.getTime()-
								service.trackStart.getTime() + service.timeOffset);

				service.setUpdateFlag(false);

				if (service.tracking) {
					// Finish line check
					if (Prefs.prefs_finishline) {
						Date waitUntil = new Date(service.trackStart.getTime() + Prefs.prefs_finishline_delay * 1000 * 60);
						Date actualTime = new Date(tn.getTime().getTime());
						service.secondTrigger = (waitUntil.getTime() < actualTime.getTime());

						// Finish line end points come from the markers
						service.finishStart = service.findPoi("FLStart");
						service.finishStop = service.findPoi("FLStop");

						if (AppConfig.simulateFinishLine) {
							service.finishStart =
									new PositionMarker(-33.974571, 151.062555, 0);
							service.finishStop = new PositionMarker(
									-33.983634, 151.068160, 0);
						}

						if (service.finishStart != null && service.finishStop != null) {
							// prevMarker and postMarker form the last track segment. On the first
							// fix both point to the same marker, which gives a zero-length
							// segment.
							service.prevMarker = service.postMarker;
							service.postMarker = new PositionMarker(loc);

							if (service.prevMarker == null) {
								service.prevMarker = service.postMarker;
							}

							if (AppConfig.simulateFinishLine) {
								service.prevMarker = new PositionMarker(-33.979515, 151.065535, 0);

								service.prevMarker.time = new Date();
								service.postMarker = new PositionMarker(-33.979457, 151.065693, 0);
								service.postMarker.time = new Date();

								// Create dummy loc for debugging
								loc = new AdvLocation(service.postMarker.getLocation());
								loc.setSpeed(10);
							}

							// Project the fix onto the finish line along the longitude axis
							final double cross_lat = loc.getLatitude();
							// The line's longitude is interpolated linearly at the fix's latitude.
							// For example, with start (0,0), stop (1,1) and latitude 0.5, it gives
							// 1 - (-0.5)(-1) = 0.5.
							final double cross_lon = service.finishStop.longitude - (loc.getLatitude() - service.finishStop.latitude) *
									((service.finishStop.longitude - service.finishStart.longitude) / (service.finishStart.latitude - service.finishStop.latitude));
							// This is the east-west distance from the fix to the line at the same
							// latitude.
							final double new_dist =
									AppConfig.haversineDistance(
									loc.getLatitude(),
									loc.getLongitude(),
									cross_lat,
									cross_lon,
									"meter"
							);

							// Whether the projected point lies between the line's end points (not used further)
							final boolean isIn;
							if (service.finishStart.longitude <= service.finishStop.longitude) {
								isIn = cross_lon >= service.finishStart.longitude && cross_lon <= service.finishStop.longitude;
							} else {
								isIn = cross_lon >= service.finishStop.longitude && cross_lon <= service.finishStart.longitude;
							}

							// The sign of this_side tells which side of the line the fix is on,
							// and lastSide keeps the previous sign for comparison.
							double this_side = loc.getLongitude()-cross_lon;

							// Preset with current value
							if (service.lastSide == 0)
								service.lastSide = this_side;

							// Intersection of the last track segment with the finish line
							GeoPosition crossing = AppConfig.intersectSegments(
									service.prevMarker,
									service.postMarker,
									service.finishStart,
									service.finishStop
							);

							// Without an intersection the line position stores the distance
							// negated, which marks the fix as not crossing.
							if (!AppConfig.simulateFinishLine && crossing == null) {
								service.linePosition = new PositionMarker(cross_lat, cross_lon, -new_dist);
							} else {
								service.linePosition = new PositionMarker(cross_lat, cross_lon, new_dist);

								// Side change and distance checks
								if ((!(service.lastSide < 0) || !(this_side < 0) || AppConfig.simulateFinishLine || crossing != null)
										&& (!(service.lastSide > 0) || !(this_side > 0) || AppConfig.simulateFinishLine || crossing != null)
										&& (new_dist < 15 || AppConfig.simulateFinishLine || crossing != null)) {

									// Fall back to the post position when no intersection was found
									String e;
									// In this branch the crossing is null only during simulation,
									// in which case the post marker stands in and the report is
									// flagged with "!".
									if (crossing == null) {
										crossing = service.postMarker;
										e = "!";
									} else {
										e = "";
									}

									// Only a crossing away from the last one, or close in time to it, counts
									if (crossing != null && service.lastMarker != null && crossing.time != null
											&& service.lastMarker.time != null
											&& (AppConfig.distanceBetweenPoints(crossing, service.lastMarker) > 1.0
											|| crossing.time.getTime() + 5000L > service.lastMarker.time.getTime())) {
										service.lastMarker = new PositionMarker(crossing);
										service.lastCrossTime = new GregorianCalendar();

										final Double dt1 = AppConfig.haversineDistance(
												service.prevMarker.latitude,
												service.prevMarker.longitude,
												crossing.latitude,
												crossing.longitude,
												"meter"
										);

										final Double dt2 = AppConfig.haversineDistance(
												service.postMarker.latitude,
												service.postMarker.longitude,
												crossing.latitude,
												crossing.longitude,
												"meter"
										);

										final Double dt3 = AppConfig.haversineDistance(
												service.prevMarker.latitude,
												service.prevMarker.longitude,
												service.postMarker.latitude,
												service.postMarker.longitude,
												"meter"
										);

										// Interpolate the crossing time between the two fixes
										final long td = service.postMarker.time.getTime() -
												service.prevMarker.time.getTime();
										// The crossing time is interpolated by distance along the
										// segment. With 2000 ms between fixes, a 20 m segment and
										// the crossing 5 m from prev, it is prev time plus 500 ms.
										final Double td2 = (td / dt3) * dt1;
										final Date ct1 = new Date((long) (service.prevMarker.time.getTime() + td2));

										// The bow correction is the offset divided by the speed in
										// m/s. For example, 4 m at 2 m/s moves the time 2 s
										// earlier.
										double bow_meter_per_s = loc.getSpeed();
										double bow_kmh = bow_meter_per_s * 3.6;
										double bow_sec = (double)Prefs.prefs_fl_bow_ofst /
												bow_meter_per_s;

										// At speed 0 the division yields infinity or NaN, so
										// bow_sec is reset to 0 and no correction is applied.
										if (bow_kmh == 0) {
											bow_sec = 0;
										}

										// Set bow corrected time
										final Date ct2 = new Date((long)(service.prevMarker.time.getTime() +
												td2 - bow_sec*1000));

										// Save corrected crossing time
										crossing.time = ct2;

										// Only report crossings after the finish line delay
										if (waitUntil.getTime() < actualTime.getTime()) {
											// Clearing the simulation flag makes a simulated
											// crossing report at most once.
											AppConfig.simulateFinishLine = false;

											// The finish line is set only for crossings after the
											// delay, while lastMarker was already updated above
											// for every accepted crossing.
											service.finishLine = crossing;

											service.addLogEntry(service.prevMarker.getLocation(), 2,
													"Prev", false,
													6, true);
											service.addLogEntry(service.postMarker.getLocation(), 2,
													"Post", false,
													6, true);

											service.addLogEntry(crossing.getLocation(), 2,
													"Crossing", true,
													6, true);

											service.addLogEntry(service.finishStart.getLocation(), 2,
													"Start", true,
													6, true);
											service.addLogEntry(crossing.getLocation(), 2,
													"Crossing Dummy", true,
													6, true, true);
											service.addLogEntry(service.finishStop.getLocation(), 2,
													"Stop", true,
													6, true);
											service.addLogEntry(crossing.getLocation(), 2,
													"Crossing Dummy", true,
													6, true, true);
											service.addLogEntry(service.postMarker.getLocation(), 2,
													"Post Dummy", true,
													6, true, true);

											// The subject and message embed the boat, sail number
											// and race preferences, the local and UTC corrected
											// times, the coordinates, and the intermediate values
											// (distances, time differences, bow figures), so the
											// interpolation can be checked by hand.
											final String subject = "Crossed finish line: " +
													Prefs.prefs_phone_id +
													" [" + crossing.time + "]";
											String message = "Boat name: " +
													Prefs.prefs_phone_id +
													"\n" +
													"Sail number: " +
													Prefs.prefs_sail_no +
													"\n" +
													"Race: " +
													Prefs.prefs_default_name +
													"\n" +
													"Crossing corrected time (" + new SimpleDateFormat("z").format(service.postMarker.time) + "): " +
													AppConfig.formatTimeAtPoint(service, crossing, crossing.time, 1) + "\n" +
													"Crossing corrected time (UTC): " +
													AppConfig.dateFormatShortYear.format( crossing.time) +
													"\n" +
													"Crossing: " + e +
													crossing.formatCoords() +
													"\n" +
													"FL Start: " + service.finishStart.formatCoords() +
													"\n" +
													"FL Stop: " + service.finishStop.formatCoords() +
													"\n\n" +
													"Verbose info (only in EMail):" +
													"\n" +
													"Version: " + AppConfig.getTrackHeader().replace("\n\n","\n") +
													"Prev: " + service.prevMarker.formatCoordsAccuracy() +
													"\n" +
													"Post: " + service.postMarker.formatCoordsAccuracy() +
													"\n" +
													"Crossing: " + e +
													crossing.formatCoords()
													+ "\n";

											if (e.equalsIgnoreCase("!")) {
												message += "BEWARE Crossing failed to calculate, using Post\n";
											}

											message += "dist_prev_to_cross: " + dt1 +
													"\n" +
													"dist_current_to_cross: " + dt2 +
													"\n" +
													"dist_prev_current: " + dt3 +
													"\n" +
													"Prev Time (UTC): " + AppConfig.dateFormatShortYear.format(service.prevMarker.time) +
													"\n" +
													"Post Time (UTC): " + AppConfig.dateFormatShortYear.format(service.postMarker.time) +
													"\n" +
													"time_diff (ms): " + td +
													"\n" +
													"part_time (ms): " + td2 +
													"\n" +
													"prefs_fl_bow_ofst: " + Prefs.prefs_fl_bow_ofst +
													"\n" +
													"bow_meter_per_s: " + bow_meter_per_s +
													"\n" +
													"bow_kmh: " + bow_kmh +
													"\n" +
													"bow_sec (s): " + bow_sec +
													"\n" +
													"Crossing time (UTC): " + AppConfig.dateFormatShortYear.format(ct1) +
													"\n" +
													"Crossing corrected (BOW) (UTC): " + AppConfig.dateFormatShortYear.format(ct2) +
													"\n";

											// Add race position summary if there are geofences
											if (Prefs.prefs_geofences > 0) {
												// The geofence list is locked while it is read.
												// Notes from markers with a positive heading are
												// collected into a map sorted by date, so they are
												// appended in time order, and notes with identical
												// dates keep only the last one.
												synchronized (service.geofences) {
													SortedMap<Date, String> sm;

													try {
														sm = new ConcurrentSkipListMap<>();
													}
													catch (NoClassDefFoundError e2) {
														// The fallback keeps a sorted map available when
														// ConcurrentSkipListMap cannot be loaded.
														sm = new TreeMap<>();
													}

													for (GeoPosition gm : service.geofences) {
														if (gm instanceof PositionMarker) {
															PositionMarker pm = (PositionMarker) gm;
															if (pm.heading > 0) {
																if (pm.timedNotes != null) {
																	for (Map.Entry<Date, String> s : pm.timedNotes.entrySet()) {
																		sm.put(s.getKey(), s.getValue());
																	}
																}
															}
														}
													}

													for (Map.Entry<Date, String> ns : sm.entrySet()) {
														message += ns.getValue() + "\n";
													}
												}
											}

											if (Prefs.prefs_sms_fline) {
												message.length();
												message.replace("Phone Id","Id")
														.replace("Crossing Time (UTC):","U")
														.replace("Crossing Time","T")
														.replace("Position on Line:","L")
														.replace("Actual crossing:","C")
														.replace("FL Start:","FL1")
														.replace("FL Stop:","FL2")
														.replace(" ):",")")
														.replace("(","")
														.replace(")","");

												// The SMS text is space-separated: sail number,
												// time, phone id, a second time format, bow offset
												// and both line ends. It is cut to 160 characters
												// before sending.
												String sms_data =
												Prefs.prefs_sail_no + " " +
														AppConfig.formatTimeAtPoint(service, crossing, crossing.time, 3) +
														" " +
														Prefs.prefs_phone_id + " " +
														AppConfig.formatTimeAtPoint(service, crossing, crossing.time, 2) +
														" " + Prefs.prefs_fl_bow_ofst +
														" " +  service.finishStart.formatCoords() +
														" " +  service.finishStop.formatCoords();

												// The pipe-separated variant also carries the user
												// and the crossing coordinates. It is queued as an
												// email with an "SMS-DBG" subject rather than sent
												// by SMS.
												String sms_dataLegacy = Prefs.prefs_rcfg_user + "|" +
														Prefs.prefs_sail_no + "|" +
														AppConfig.formatTimeAtPoint(service, crossing, crossing.time,3) + "|" +
														Prefs.prefs_phone_id + "|" +
														AppConfig.formatTimeAtPoint(service, crossing, crossing.time,2) + "|" +
														Prefs.prefs_fl_bow_ofst + "|" +
														service.finishStart.formatCoordsPipe() + "|" + service.finishStop.formatCoordsPipe() +
														"|" + crossing.formatCoordsPipe();

												// A single SMS holds 160 characters
												if (sms_data.length() > 160) {
													sms_data = sms_data.substring(0, 160);
												}
												sms_data.length();

												service.sendSms(Prefs.prefs_sms_number, sms_data);

												final GPSService.QueuedTask rte = service.new QueuedTask("SendEMail");
												rte.subject = "SMS-DBG " + subject;
												rte.message = sms_dataLegacy;

												service.taskQueue.offer(rte);
												service.lastMailTime = new Date();
											}

											// Finally, email everything and stop the log if required
											if (Prefs.prefs_fl_log_summary) {
												// With a summary enabled there are three outcomes:
												// stop logging and send a report when autosend is
												// set, stop logging and queue the email after a
												// flush, or queue the email only. Stopping sets the
												// autolog mode to 0 and saves the preferences.
												if (Prefs.prefs_fl_stop_log && Prefs.prefs_autosend > 0) {
													Prefs.prefs_autolog_mode = 0;
													Prefs.savePreferences();
													service.sendReport(subject, message);
												} else if (Prefs.prefs_fl_stop_log) {
													Prefs.prefs_autolog_mode = 0;
													Prefs.savePreferences();
													service.flushLog();

													final GPSService.QueuedTask re = service.new QueuedTask("SendEMail");
													re.subject = subject + " :-)";
													re.message = message;

													service.taskQueue.offer(re);
													service.lastMailTime = new Date();
												} else {
													final GPSService.QueuedTask re = service.new QueuedTask("SendEMail");
													re.subject = subject;
													re.message = message;

													service.taskQueue.offer(re);
													service.lastMailTime = new Date();
												}
											} else if (Prefs.prefs_fl_stop_log) {
												// Without a summary, stop-log only flushes and
												// disables autologging, and no email is sent.
												service.flushLog();
												Prefs.prefs_autolog_mode = 0;
												Prefs.savePreferences();
											}
										} else if (DebugLog.isDebugEnabled()) {
											service.addLogEntry(crossing.getLocation(), 2,
													"Ignored crossing", false,
													6, true);
										}
									}
								}

								service.lastSide = this_side;
							}
						}
					}
				}
			}

			// Ensure GPS deactivation between timed fixes
			if (service.tracking && loc != null && !loc.fromBluetooth) {
				// GPS is switched off after each logged fix when the primary time trigger is at
				// least 15 s, matching the first-fix rule above. The message shows
				// trigger_broadcast, not the trigger value.
				if (doLog && Prefs.prefs_ensure_gps_deactivation_on_time && kml_trigger >= 115 ) {

					DebugLog.showToast(service,
							"GPS_DEACTIVATE",
							"Ensure Deactivation W [to: " + trigger_broadcast +
									" acc: "   + loc.getAccuracy() + "] -> RealDeactivate",
							ToastMode.verbose);

					if (service.uiLog != null) {
						service.uiLog.log(ToastMode.debug,"<b>Update: </b> Ensure Deactivation W [to: " + trigger_broadcast +
								" acc: " + loc.getAccuracy() + "] -> Deactivate GPS" );
					}

					service.deactivateGps("ensure w");
					service.deactivateTime = (service.currentTimeMs());
				} else {
					// Not logged: deactivate only within 90 seconds of the last logged fix
					if (Prefs.prefs_ensure_gps_deactivation_on_time && kml_trigger >= 115) {

						final GregorianCalendar tn2 = new GregorianCalendar();
						GregorianCalendar tt;
						// For a fix that was not logged, GPS is switched off only when no more
						// than 90 s have passed since lastStopTime.
						tt = (GregorianCalendar) service.lastStopTime.clone();

						tt.add(Calendar.SECOND, 90);

						if (!tn2.after(tt)) {
							DebugLog.showToast(service,
									"GPS_DEACTIVATE",
									"Ensure Deactivation NW [to: " + trigger_broadcast +
											" acc: "   + loc.getAccuracy() + "] -> RealDeactivate",
									ToastMode.verbose);

							if (service.uiLog != null) {
								service.uiLog.log(ToastMode.debug,"<b>Update: </b> Ensure Deactivation NW [to: " + trigger_broadcast +
										" acc: " + loc.getAccuracy() + "] -> Deactivate GPS" );
							}

							service.deactivateGps("ensure nw");
							service.deactivateTime = (service.currentTimeMs());
						}
					}
				}
			}

			// Returning here skips the broadcast queue entirely, including the update of
			// lastBroadcastTime.
			if (!doBroadcast) {
				return;
			}

			// Queue the position for broadcasting
			if (service.uiLog != null) {
				Calendar c = Calendar.getInstance();
				TimeZone timeZone = c.getTimeZone();

				// The message shows the queue size this position will bring it to, compared with
				// the configured minimum broadcast count.
				service.uiLog.log(ToastMode.always,"<b>Broadcast: </b> Adding position ["+trigger_broadcast+"] ["+
						(service.broadcastQueue.size()+1) +" / "+ Prefs.prefs_broadcast_min+"]",
						"<b>Time: </b> "+ AppConfig.formatTimeWithTimeZone(loc.getTimeOrReference(),timeZone,false,false,true,0));
			}

			// The broadcast time restarts at the moment of queueing, which is when time-based
			// broadcast intervals start counting.
			service.lastBroadcastTime = new GregorianCalendar();
			service.broadcastQueue.offer(new PositionMarker(loc));
		}
	}
}
