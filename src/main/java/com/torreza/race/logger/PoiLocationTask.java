/*
 * Fills a POI dialog with a position found by repeated poll() calls. Each call picks a source and
 * writes latitude, longitude and altitude into the dialog fields, and it also updates the title;
 * the call after location becomes non-null runs finish(). The source is the given POI (looked up
 * by name when both its coordinates are zero), the current point when useCurrent is set, or
 * otherwise a recent fix. In that last case a LocationTracker feeds new fixes in through
 * PoiLocationListener. stop() shuts that tracker down.
 */
package com.torreza.race.logger;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.widget.EditText;

import lib.task.poll.PollTask;
import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.LocationSource2;
import com.torreza.race.logger.position.PositionMarker;
import com.torreza.race.logger.position.TrackStats;

final class PoiLocationTask extends PollTask {
	final PositionMarker poi;
	/**
	 * Chosen position; once set, the next poll() finishes instead of searching again.
	 */
	Location location;
	TrackStats average;
	final GPSService service;
	final boolean useCurrent;
	final Context context;
	final Dialog dialog;
	final EditText txtLatitude;
	final EditText txtLongitude;
	final EditText txtAltitude;
	final EditText txtPoiName;
	/**
	 * Latest fix candidate, taken from AppConfig at construction and afterwards overwritten by
	 * PoiLocationListener or by poll().
	 */
	Location lastLocation;
	LocationTracker poller;
	/**
	 * Marker shown in the title while no position is found; it alternates between "[+]" and "[o]"
	 * from one poll to the next.
	 */
	String status;
	/**
	 * Spread text from the TrackStats average; stays empty until a fix has been averaged.
	 */
	String poiAverageText;

	PoiLocationTask(final PositionMarker poi, final GPSService service,
			final boolean useCurrent, final Context context,
			final Dialog dialog, final EditText txtLatitude,
			final EditText txtLongitude, final EditText txtAltitude,
			final EditText txtPoiName) {
		this.average = new TrackStats(Prefs.prefs_poi_avg_ms);
		this.location = null;
		this.poiAverageText = "";
		this.lastLocation = AppConfig.getLastLocation();
		this.status = "";
		this.poller = new LocationTracker();
		this.poi = poi;
		this.service = service;
		this.useCurrent = useCurrent;
		this.context = context;
		this.dialog = dialog;
		this.txtLatitude = txtLatitude;
		this.txtLongitude = txtLongitude;
		this.txtAltitude = txtAltitude;
		this.txtPoiName = txtPoiName;
	}

	@Override
	public final void poll() {
		final Location targetLocation = this.location;
		if (targetLocation == null) {
			if (this.poi != null) {
				// A POI with both coordinates at exactly 0.0 is treated as having no stored
				// position and is searched by name; if none is found, location stays null and the
				// next poll tries again.
				if (this.poi.latitude == 0.0D && this.poi.longitude == 0.0D) {
					final PositionMarker foundPoi = this.service
							.findPoi(this.poi.name);
					if (foundPoi != null) {
						this.location = foundPoi.getLocation();
					} else {
						this.location = null;
					}
				} else {
					this.location = this.poi.getLocation();
				}
			} else if (this.useCurrent) {
				this.location = AppConfig.currentPoint.getLocation();
			} else {
				// accept the last fix only if it is at most 30 s older than the service's latest fix
				if (this.lastLocation != null
						&& this.lastLocation.getTime() > this.service
								.getLastFixTime().getTime() - 30000L) {
					// Example: if the service's last fix time is 100000 ms, the bound is 70000 ms,
					// so a lastLocation at 75000 ms is used and one at 65000 ms is not.
					this.location = this.lastLocation;
					if (Prefs.prefs_poi_avg_ms >= 5000) {
						this.lastLocation = AppConfig.getLastLocation();
					}
				} else {
					// A missing or stale fix is replaced by AppConfig's latest one, which is
					// checked against the 30 s bound again on the next poll.
					this.lastLocation = AppConfig.getLastLocation();

					// The tracker starts only while inactive and only when prefs_alt_freq_increase
					// is off, so repeated polls do not start it twice.
					if (!this.poller.active && !Prefs.prefs_alt_freq_increase) {
						this.poller.listener = new PoiLocationListener(this);
						this.poller.start(this.context, 5000, 600000, 250F);
					}
				}
			}

			// Averaging applies only when at least 5000 ms is configured and the fix came from
			// lastLocation, not from a POI or the current point. The shown position becomes
			// average.getFirstLocation(), and the text pairs TrackStats' horizontal distance with
			// its altitude range, both formatted as altitudes.
			if (this.location != null
					&& Prefs.prefs_poi_avg_ms >= 5000
					&& this.poi == null
					&& !this.useCurrent) {
				this.average.addLocation(AdvLocation.fromLocation(
						this.location, LocationSource2.Custom));
				this.location = this.average.getFirstLocation();
				this.poiAverageText = "H: "
						+ AppConfig.formatAltitude(this.average
								.getDistanceMeters()) + " / V: "
						+ AppConfig.formatAltitude(this.average
								.getAltitudeRange());
			}

			if (this.location != null) {
				// The chosen position is also published as AppConfig.passiveLocation, tagged with
				// the Custom source.
				AppConfig.passiveLocation = AdvLocation.fromLocation(
						this.location, LocationSource2.Custom);

				if (Prefs.prefs_poi_avg_ms >= 5000 && !this.useCurrent) {
					if (this.poi != null) {
						this.dialog.setTitle(this.context
								.getString(R.string.edit_poi));
					} else if (this.poiAverageText.equalsIgnoreCase("")) {
						// Example: with no spread text yet and 3 averaged points, the title is the
						// new-POI string followed by "(3)".
						this.dialog.setTitle(this.context
								.getString(R.string.new_poi)
								+ "("
								+ this.average.getPointCount() + ")");
					} else {
						this.dialog.setTitle(this.poiAverageText);
					}
				} else if (this.poi != null) {
					this.dialog.setTitle(R.string.edit_poi);
				} else {
					this.dialog.setTitle(R.string.new_poi);
				}

				this.txtLatitude.setText(AppConfig
						.formatLatLng(this.location.getLatitude()));
				this.txtLongitude.setText(AppConfig
						.formatLatLng(this.location.getLongitude()));
				this.txtAltitude.setText(AppConfig
						.formatAltitude(this.location.getAltitude()));
				// For a new POI only, a name containing '#' is run through AppConfig.buildLogName
				// with the found position; the result replaces the typed name only when
				// options.appendMode is set.
				if (this.poi == null) {
					final String text = this.txtPoiName.getText().toString();
					if (text.contains("#")) {
						final OutputOptions options = AppConfig.buildLogName(
								text, PositionMarker.fromLocation(this.location),
								null, this.service);
						if (options.appendMode) {
							this.txtPoiName.requestFocus();
							this.txtPoiName.setText(options.name);
							this.txtPoiName.setSelection(this.txtPoiName
									.getText().length());
						}
					}
				}
			} else {
				// The title shows the status from the previous poll, and only then is the next
				// status computed.
				if (this.poi != null) {
					this.dialog.setTitle(this.context
							.getString(R.string.edit_poi) + " " + this.status);
				} else {
					this.dialog.setTitle(this.context
							.getString(R.string.new_poi) + " " + this.status);
				}

				// With averaging on, the status also carries duration seconds and point count, for
				// example "[+] 12 (4)"; the prefix still alternates each poll.
				if (Prefs.prefs_poi_avg_ms >= 5000) {
					if (this.status.startsWith("[+")) {
						this.status = "[o] " + this.average.getDurationSeconds()
								+ " (" + this.average.getPointCount() + ")";
					} else {
						this.status = "[+] " + this.average.getDurationSeconds()
								+ " (" + this.average.getPointCount() + ")";
					}
				} else {
					if (this.status.startsWith("[+")) {
						this.status = "[o]";
					} else {
						this.status = "[+]";
					}
				}
			}
		} else {
			// Reached on the poll after a position was chosen.
			this.finish();
		}
	}

	@Override
	public final void stop() {
		// The tracker is flagged stopped and inactive first, then its pending timeout callback is
		// removed; any exception from that removal is ignored.
		this.poller.stopped = true;
		this.poller.active = false;
		try {
			this.poller.handler.removeCallbacks(this.poller.timeoutTask);
		} catch (final Exception e) {
		}
	}
}
