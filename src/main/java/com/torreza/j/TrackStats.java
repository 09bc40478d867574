/*
 * Walks a list of GeoPosition points to total distance, moving time, steps and speeds, and
 * optionally builds a results list of marker points. Markers are placed at fixed intervals of
 * minutes, hours, meters, steps or point count, or at detected stops. loadTrack or setPoints must
 * supply the points before compute or computeSegments runs; the getters then read the totals that
 * the pass left in the fields. Each marker is interpolated along the segment that crosses its
 * interval, and when loadTrack supplied a GPSService it also gets geocoded place and local-time
 * text. Distance, moving time, duration, steps and the speed sum are only ever added to, so a
 * second pass on the same instance adds to the first.
 */
package com.torreza.j;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;

import com.torreza.DebugLog;
import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.ConnectionMode;
import com.torreza.race.logger.GPSService;
import com.torreza.race.logger.R;
import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.GeoPosition;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public final class TrackStats {
	String tag = "TrackStats";
	/**
	 * The list object itself is kept, and a pass writes back into its points: AdvLocation offsets
	 * and missing speeds.
	 */
	List<GeoPosition> points;
	/**
	 * Replaced by a fresh list at the start of each computeSegments call, so earlier results are
	 * dropped.
	 */
	List<GeoPosition> results;
	GeoPosition startPoint, endPoint;
	long durationMillis;
	double distance;
	long steps, lastSteps;
	long movingMillis;
	/**
	 * movingMillis as it stood before the current segment, used to find how far into the segment a
	 * minute mark falls.
	 */
	double lastMovingMillis;
	double speedSum;
	double avgSpeed;
	double maxSpeed;

	/**
	 * Next interval threshold, in the unit of the active mode (minutes, meters, steps or point
	 * count). It starts at one interval and advances by one interval per marker.
	 */
	double nextMark = 0;
	/**
	 * Total distance before the current segment, so the distance and steps branches can locate a
	 * mark inside the segment.
	 */
	double prevDistance = 0;

	/**
	 * Stop detection state for mode 5: stopPoint anchors the current candidate stop and stopStart
	 * holds its timestamp.
	 */
	GregorianCalendar stopStart = new GregorianCalendar();
	GeoPosition stopPoint = null;
	double stopRadius = 0;
	long stopCount = 0;
	long stopDuration = 0;
	long totalStopMillis = 0;

	public final void setPoints(List<GeoPosition> list) {
		points = list;
	}

	/**
	 * Set only by loadTrack; when null, markers get a formatted time instead of geocoded text.
	 */
	GPSService service = null;

	/**
	 * On a read failure an alert is shown over the caller's screen (context) and points holds what
	 * was read before it.
	 */
	public final void loadTrack(Context context, GPSService main, String fn) {
		// Kept so that later computeSegments passes can geocode markers and name stops.
		service = main;
		try {
			main.readTrack(fn);
			points = main.trackPoints;
		} catch (Exception ex) {
			// Whatever readTrack had stored before failing is still used, so points may hold a
			// partial track.
			points = main.trackPoints;
			DebugLog.logErrorWithTrace(tag, "Failed to read track", ex);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Error");
			builder.setMessage("Failed to read track: " + ex.toString());
			// The button listener does nothing, so the alert only informs the user.
			builder.setPositiveButton(R.string.ok, new OwnerClickListener(this));
			builder.show();
		}
	}

	public final List<GeoPosition> getResults() {
		return results;
	}

	public final void compute() {
		// markPoints false with mode 0 only accumulates totals, so results ends empty.
		computeSegments(false, 0, 0);
	}

	// modes: 0 = minutes, 1 = hours, 2 = distance, 3 = steps, 4 = point count, 5 = stops
	public final void computeSegments(boolean markPoints, double prevPos,
			int prevMode) {
		// prevPos is the interval size in the unit of prevMode, and markers are added only when
		// markPoints is true, except in mode 4, which marks regardless.
		boolean debugMode = DebugLog.isDebugEnabled();
		boolean asHours = false;

		// Hours are handled as minutes: prevPos 1.5 becomes 90, so marks fall every 90 minutes and
		// are named "1.5 hours", "3.0 hours" and so on.
		if (prevMode == 1) {
			prevPos *= 60;
			asHours = true;
			prevMode = 0;
		}

		nextMark = prevPos;
		results = new ArrayList<GeoPosition>();
		// An empty list leaves results empty and every total unchanged.
		if (points.size() == 0)
			return;
		startPoint = points.get(0);
		endPoint = points.get(points.size() - 1);
		if (endPoint.time != null && startPoint.time != null)
			durationMillis += endPoint.time.getTime() - startPoint.time.getTime();
		GeoPosition prev = null;
		int n = 0;
		for (GeoPosition p : points) {
			// Every prevPos-th point is itself the marker: with prevPos 10, points 10, 20, 30 get
			// tag 2 and names "10", "20", "30". continue skips the update of prev, so the next
			// segment is measured from the point before the marked one, and the marked point adds
			// nothing to the totals.
			if (prevMode == 4) {
				n++;
				if (n >= nextMark) {
					p.tag = 2;
					p.name = String.valueOf(n);
					results.add(p);
					nextMark += prevPos;
					continue;
				}
			}

			if (prev != null) {
				double dist = AppConfig.haversineDistance(prev.latitude, prev.longitude,
						p.latitude, p.longitude, "meter");
				// Added for every point after the first, even when the segment distance is NaN.
				speedSum += p.getLocation().getSpeed();
				// A NaN distance skips the totals and markers for this segment, but prev still
				// moves on to p.
				if (!Double.isNaN(dist)) {
					prevDistance = distance;
					distance += dist;
					if (p.time != null && prev.time != null) {
						double duration = p.time.getTime() - prev.time.getTime();
						lastMovingMillis = movingMillis;
						movingMillis += duration;
					}
					if (p.hasSteps() && prev.hasSteps()) {
						long stepc = p.getSteps() - prev.getSteps();
						lastSteps = steps;
						steps += stepc;
					}
					if (p.getAdvLocation() != null) {
						AdvLocation advl = p.getAdvLocation();
						// Stores the cumulative distance and moving time reached at this point on
						// its AdvLocation.
						advl.setSpeedValue(distance);
						advl.setTimeOffset(movingMillis);
					}
					if (markPoints) {
						// movingMillis / 60000 is whole-minute integer division, so with nextMark
						// 10 a total of 599 999 ms (9 minutes) does not yet fire.
						if (p.time != null && prev.time != null
								&& prevMode == 0
								&& movingMillis / 60000 >= nextMark) {
							double dir = AppConfig.bearingBetween(prev.latitude,
									prev.longitude, p.latitude, p.longitude);
							// Worked example: last total 9 min, now 11 min, mark 10, segment 200 m
							// over 2 min. That gives prevval 1 and postval 1, 100 m per minute, pr
							// 100 m before the mark and po 100 m after it.
							double prevval = nextMark - lastMovingMillis / 60000.0;
							double postval = movingMillis / 60000.0 - nextMark;
							// get time, distance
							double timediff = p.time.getTime() - prev.time.getTime();
							double dpervalue = dist / (timediff / 60000.0);
							double pr = prevval * dpervalue;
							double po = postval * dpervalue;
							// Time offset from prev to the mark, scaled by the share of the
							// segment covered; in the example, 120 000 / 200 × 100 = 60 000 ms.
							double tX = (p.time.getTime() - prev.time.getTime()) / dist * pr;

							Date time = new Date(prev.time.getTime()
									+ (long) tX);
							String addInfo = "";
							GeoPosition dest;
							// The point is projected from the nearer end: forward from prev by pr,
							// or backward from p by po, which adds "rev!" to the debug name. Equal
							// shares, as in the example, use p.
							if (pr < po) {
								dest = AppConfig.destinationPoint(prev.latitude,
										prev.longitude, dir, pr / 1000.0, time);
							} else {
								dir = AppConfig.bearingBetween(p.latitude,
										p.longitude, prev.latitude,
										prev.longitude);
								dest = AppConfig.destinationPoint(p.latitude,
										p.longitude, dir, po / 1000.0, time);
								addInfo = "rev!";
							}

							// npr and npo only feed the debug name, as a check of the projected
							// point against both ends.
							double npr = AppConfig.haversineDistance(
									prev.latitude, prev.longitude, dest.latitude,
									dest.longitude, "meter");
							double npo = AppConfig.haversineDistance(
									dest.latitude, dest.longitude, p.latitude,
									p.longitude, "meter");

							if (debugMode) {
								dest.name = addInfo + " next_X=" + AppConfig.format1Decimal(nextMark)
										+ " last_acc_duration=" + AppConfig.format1Decimal(lastMovingMillis / 60000.0)
										+ ", acc_duration=" + AppConfig.format1Decimal(movingMillis / 60000) + " prev_length="
										+ AppConfig.format1Decimal(prevDistance) + ", length=" + AppConfig.format1Decimal(distance)
										+ ", time=" + AppConfig.format1Decimal(timediff / 60000.0) + " prev_dt="
										+ AppConfig.dateFormatDayMonth.format(prev.time)
										+ ", cur_dt=" + AppConfig.dateFormatDayMonth.format(p.time) + " time_prev="
										+ AppConfig.format1Decimal(prevval) + ", time_post=" + AppConfig.format1Decimal(postval)
										+ ", dist_per_X=" + AppConfig.format1Decimal(dpervalue)
										+ " prev=" + AppConfig.format1Decimal(pr) + ", post=" + AppConfig.format1Decimal(po)
										+ " nprev=" + AppConfig.format1Decimal(npr) + ", npost=" + AppConfig.format1Decimal(npo)
										+ " dtime=" + AppConfig.dateFormatDayMonth.format(time) + " asHours=" + asHours;
							} else {
								if (asHours)
									dest.name = AppConfig.format1Decimal(nextMark / 60.0) + " hours";
								else
									dest.name = AppConfig.format0Decimal(nextMark) + " minutes";
							}
							if (service != null) {
								// Looks up the place offline only if none is attached yet; with an
								// address, the description shows the mark time in that place's
								// zone.
								if (dest.geocode == null)
									dest.geocode = service.lookupGeocode(dest,
											ConnectionMode.offline, false);
								if (dest.geocode != null
										&& dest.geocode.address != null)
									dest.description = AppConfig.formatTimeInZoneShort(time,
											dest.geocode.address, false);
							} else {
								dest.description = AppConfig.dateFormatWithZone
										.format(time);
							}
							results.add(dest);
							nextMark += prevPos;
							// One segment may pass several marks, but only one point is added;
							// each skipped mark is prefixed as "*mark*" to its name while nextMark
							// moves past it.
							while (movingMillis / 60000 > nextMark) { // missed points
								dest.name = "*" + AppConfig.format1Decimal(nextMark) + "* " + dest.name;
								nextMark += prevPos;
							}
						} else if (prevMode == 2 && distance >= nextMark) { // distance
							// = 2
							double dir = AppConfig.bearingBetween(prev.latitude,
									prev.longitude, p.latitude, p.longitude);
							// In meters: with prevDistance 950, distance 1020 and mark 1000,
							// prevval is 50 and postval is 20, so the point is projected 20 m back
							// from p. The time is prev plus 50/70 of the segment's duration.
							double prevval = nextMark - prevDistance;
							double postval = distance - nextMark;
							// get time, distance
							double tX = (p.time.getTime() - prev.time.getTime()) / dist * prevval;

							Date time = new Date(prev.time.getTime()
									+ (long) tX);
							String addInfo = "";
							GeoPosition dest;
							if (prevval < postval) {
								dest = AppConfig.destinationPoint(prev.latitude,
										prev.longitude, dir, prevval / 1000.0, time);
							} else {
								dir = AppConfig.bearingBetween(p.latitude,
										p.longitude, prev.latitude,
										prev.longitude);
								dest = AppConfig.destinationPoint(p.latitude,
										p.longitude, dir, postval / 1000.0, time);
								addInfo = "rev!";
							}

							double npr = AppConfig.haversineDistance(
									prev.latitude, prev.longitude, dest.latitude,
									dest.longitude, "meter");
							double npo = AppConfig.haversineDistance(
									dest.latitude, dest.longitude, p.latitude,
									p.longitude, "meter");

							if (debugMode) {
								dest.name = addInfo + " next_X=" + AppConfig.format0Decimal(nextMark)
										+ " prev_length="
										+ AppConfig.format1Decimal(prevDistance) + ", length="
										+ AppConfig.format1Decimal(distance) + " prev=" + AppConfig.format1Decimal(prevval)
										+ ", post=" + AppConfig.format1Decimal(postval) + " nprev="
										+ AppConfig.format1Decimal(npr) + ", npost=" + AppConfig.format1Decimal(npo)
										+ " prev_dt=" + AppConfig.dateFormatDayMonth.format(prev.time)
										+ ", cur_dt=" + AppConfig.dateFormatDayMonth.format(p.time)
										+ " dtime=" + AppConfig.dateFormatDayMonth.format(time);
							} else {
								// Names use the mark value in meters because distance comes from
								// haversineDistance in "meter".
								dest.name = AppConfig.format0Decimal(nextMark) + " meters";
							}
							if (service != null) {
								if (dest.geocode == null)
									dest.geocode = service.lookupGeocode(dest,
											ConnectionMode.offline, false);
								if (dest.geocode != null
										&& dest.geocode.address != null)
									dest.description = AppConfig.formatTimeInZoneShort(time,
											dest.geocode.address, false);
							} else {
								dest.description = AppConfig.dateFormatWithZone
										.format(time);
							}
							results.add(dest);
							nextMark += prevPos;
							// The test here is >=, unlike the minutes and steps loops, so a total
							// landing exactly on the next mark also skips it.
							while (distance >= nextMark) { // missed points
								dest.name = "*" + AppConfig.format1Decimal(nextMark) + "* " + dest.name;
								nextMark += prevPos;
							}
						} else if (p.hasSteps() && prev.hasSteps()
								&& prevMode == 3 && steps >= nextMark) {
							double dir = AppConfig.bearingBetween(prev.latitude,
									prev.longitude, p.latitude, p.longitude);
							// Step counts are turned into meters on this segment: lastSteps 980,
							// steps 1010, mark 1000 over a 30-step, 60 m segment gives 2 m per
							// step. That makes pr 40 m and po 20 m, so the point is projected 20 m
							// back from p.
							double prevval = nextMark - lastSteps;
							double postval = steps - nextMark;
							// get time, distance
							double stepc = p.getAdvLocation().getCount()
									- prev.getAdvLocation().getCount();
							double distPerStep = dist / stepc;

							double pr = prevval * distPerStep;
							double po = postval * distPerStep;
							double tX = (p.time.getTime() - prev.time.getTime()) / dist * pr;

							Date time = new Date(prev.time.getTime()
									+ (long) tX);
							String addInfo = "";
							GeoPosition dest;
							if (pr < po) {
								dest = AppConfig.destinationPoint(prev.latitude,
										prev.longitude, dir, pr / 1000.0, time);
							} else // point is nearer to next point
							{
								dir = AppConfig.bearingBetween(p.latitude,
										p.longitude, prev.latitude,
										prev.longitude);
								dest = AppConfig.destinationPoint(p.latitude,
										p.longitude, dir, po / 1000.0, time);
								addInfo = "rev!";
							}

							double npr = AppConfig.haversineDistance(
									prev.latitude, prev.longitude, dest.latitude,
									dest.longitude, "meter");
							double npo = AppConfig.haversineDistance(
									dest.latitude, dest.longitude, p.latitude,
									p.longitude, "meter");

							if (debugMode) {
								dest.name = addInfo + " next_X=" + AppConfig.format1Decimal(nextMark)
										+ " last_acc_steps=" + AppConfig.format0Decimal(lastSteps)
										+ ", acc_steps=" + AppConfig.format0Decimal(steps) + " prev_length="
										+ AppConfig.format1Decimal(prevDistance) + ", length=" + AppConfig.format1Decimal(distance)
										+ ", steps=" + AppConfig.format1Decimal(stepc) + " prev_dt="
										+ AppConfig.dateFormatDayMonth.format(prev.time)
										+ ", cur_dt=" + AppConfig.dateFormatDayMonth.format(p.time) + " steps_prev="
										+ AppConfig.format1Decimal(prevval) + ", steps_post=" + AppConfig.format1Decimal(postval)
										+ ", dist_per_X=" + AppConfig.format1Decimal(distPerStep)
										+ " prev=" + AppConfig.format1Decimal(pr) + ", post=" + AppConfig.format1Decimal(po)
										+ " nprev=" + AppConfig.format1Decimal(npr) + ", npost=" + AppConfig.format1Decimal(npo)
										+ " dtime=" + AppConfig.dateFormatDayMonth.format(time);
							} else {
								dest.name = AppConfig.format0Decimal(nextMark) + " steps";
							}
							if (service != null) {
								if (dest.geocode == null)
									dest.geocode = service.lookupGeocode(dest,
											ConnectionMode.offline, false);
								if (dest.geocode != null
										&& dest.geocode.address != null)
									dest.description = AppConfig.formatTimeInZoneShort(time,
											dest.geocode.address, false);
							} else {
								dest.description = AppConfig.dateFormatWithZone
										.format(time);
							}
							results.add(dest);
							nextMark += prevPos;
							// Strict >, so a total equal to the next mark waits for a later
							// segment.
							while (steps > nextMark) { // missed points
								dest.name = "*" + AppConfig.format1Decimal(nextMark) + "* " + dest.name;
								nextMark += prevPos;
							}
						} else if (prevMode == 5) {
							// Stops: the point's distance from the current anchor is compared with
							// an accuracy-based radius, and a stop is recorded when the track
							// leaves that radius after staying long enough.
							AdvLocation advl = p.getAdvLocation();
							GregorianCalendar nd = new GregorianCalendar();
							double r = 0;
							if (stopPoint == null) {
								startStop(advl);
								r = 0;
							} else {
								r = AppConfig.haversineDistance(stopPoint.latitude, stopPoint.longitude,
										advl.getLatitude(), advl.getLongitude(), "meter");
							}
							stopRadius = r;
							// The radius is at least 15 m, or 1.25 × the point's raw accuracy if
							// larger; the anchor's accuracy replaces it only when bigger. For
							// example, raw accuracy 20 gives 25 m, and an anchor accuracy of 10
							// still yields 25 m. The negated test also replaces a NaN accuracy.
							double defThreshold = 15;
							double acc = advl.getRawAccuracy();
							double cur_acc = stopPoint.getLocation()
									.getAccuracy();
							if (stopPoint.getAdvLocation() != null)
								cur_acc = stopPoint.getAdvLocation()
										.getRawAccuracy();
							if (1.25 * acc > defThreshold)
								defThreshold = 1.25 * acc;
							if (!(cur_acc > defThreshold))
								cur_acc = defThreshold;
							// Leaving the radius ends the candidate stop; it counts only if it
							// lasted more than prevPos minutes (prevPos 5 means over 300 000 ms).
							// A new anchor then starts at this point either way.
							if (r >= cur_acc) {
								long time = advl.getTime();
								if (stopPoint != null) {
									GregorianCalendar newd = new GregorianCalendar();
									newd.setTime(new Date(time));
									stopDuration = newd.getTime().getTime() - stopStart.getTime().getTime();
									if (stopDuration > 60.0 * prevPos * 1000.0) {
										stopCount++;
										totalStopMillis += stopDuration;
										String txt = "Stop " + stopCount + ": "
												+ AppConfig.formatHms(stopDuration / 1000);
										// With a service, the name is the anchor's place name plus
										// count and duration; otherwise it is the plain "Stop n:
										// h:m:s" text.
										String name = service != null ? service
												.getPlaceName(stopPoint)
												+ " (" + stopCount + "): "
												+ AppConfig.formatHms(stopDuration / 1000) : txt;
										stopPoint.tag = 1;
										stopPoint.name = name;
										results.add(stopPoint);
									}
								}
								startStop(advl);
							} else {
								// While still inside the radius, the interim duration is measured
								// against the current clock, not the point's timestamp; the
								// leaving branch recomputes it from timestamps.
								stopDuration = nd.getTime().getTime() - stopStart.getTime().getTime();
							}
						}
					}
				}
				// Segment speed in m/s from distance over seconds. A nonzero recorded speed takes
				// precedence, and a zero recorded speed is overwritten on the point with the
				// computed value; NaN and infinite results are ignored.
				if (p.time != null && prev.time != null && !Double.isNaN(dist)) {
					// use current speed
					double spd = dist / ((p.time.getTime() - prev.time.getTime()) / 1000.0);
					if (p.getLocation().getSpeed() != 0.0f)
						spd = p.getLocation().getSpeed();
					if (!Double.isNaN(spd) && !Double.isInfinite(spd)) {
						if (p.getLocation().getSpeed() == 0.0f)
							p.getLocation().setSpeed((float) spd);
						if (spd > maxSpeed)
							maxSpeed = spd;
						avgSpeed += spd;
					}
				}
			}
			prev = p;
		}
		// Divides by all points, including the first, which has no segment.
		speedSum /= points.size();
		// The per-segment average is replaced right after by total meters over whole seconds of
		// duration; a duration under one second divides by zero, giving Infinity or NaN.
		avgSpeed /= points.size();
		// alternative avgspeed
		avgSpeed = distance / (durationMillis / 1000);
	}

	/**
	 * A non-null location becomes the new anchor with zero duration; null clears all stop state,
	 * including stopCount and totalStopMillis.
	 */
	private void startStop(Location loc) {
		if (loc != null) {
			stopPoint = new GeoPosition(loc);
			stopDuration = 0;
			stopRadius = 0;
			stopStart = new GregorianCalendar();
			stopStart.setTime(new Date(loc.getTime()));
		} else {
			stopCount = 0;
			totalStopMillis = 0;
			stopDuration = 0;
			stopPoint = null;
			stopRadius = 0;
			stopStart = null;
		}
	}

	public final double getAverageSpeedKmh() {
		// Speeds are kept in m/s, so 10 m/s becomes 36 km/h.
		return avgSpeed * 3.6;
	}

	public final String getAverageSpeedText() {
		return AppConfig.format2Decimal(getAverageSpeedKmh());
	}

	public final double getMaxSpeedKmh() {
		return maxSpeed * 3.6;
	}

	public final String getMaxSpeedText() {
		return AppConfig.format2Decimal(getMaxSpeedKmh());
	}

	public final long getMovingMillis() {
		return movingMillis;
	}

	public final long getDurationMillis() {
		return durationMillis;
	}

	public final double getDistance() {
		return distance;
	}

	public final String getDistanceText() {
		// Distance is in meters, shown with two decimals.
		return AppConfig.format2Decimal(distance);
	}

	public final String getDurationText() {
		// Hours wrap at 24 and days are dropped: 90 061 s gives 25 h 1 min 1 s, shown as
		// "01:01:01".
		long totalSeconds = durationMillis / 1000;
		// The conditional gives the same result as a plain remainder for any non-negative value.
		long seconds = totalSeconds >= 60 ? totalSeconds % 60 : totalSeconds;

		long totalMinutes = totalSeconds / 60;
		long minutes = totalMinutes >= 60 ? totalMinutes % 60 : totalMinutes;

		long totalHours = totalMinutes / 60;
		long hours = totalHours >= 24 ? totalHours % 24 : totalHours;

		return AppConfig.twoDigitFormat.format(hours) + ":" + AppConfig.twoDigitFormat.format(minutes) + ":"
				+ AppConfig.twoDigitFormat.format(seconds);
	}
}
