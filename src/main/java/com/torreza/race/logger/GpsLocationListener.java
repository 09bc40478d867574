/*
 * Handles platform GPS location callbacks for the GPS service. Each fix first gets its timestamp
 * adjusted by a fixed offset or an NTP-derived offset. It then sets the service's
 * GPS-to-elapsed-time offset, may be overridden with simulated coordinates, and is either dropped
 * (file or NMEA provider active, or own mock) or handed on. Provider-disabled events reset
 * satellite state and run the same fix-transition logic as the status listener, raising or
 * clearing the "ProvDisabled" notification.
 */
package com.torreza.race.logger;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;

import com.torreza.DebugLog;
import com.torreza.ToastMode;
import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.LocationSource2;
import com.torreza.race.logger.position.PositionMarker;

import java.util.Date;

/** Listens to GPS location updates */
final class GpsLocationListener implements LocationListener {

	final GPSService service;

	private GpsLocationListener(GPSService service) {
		this.service = service;
	}

	GpsLocationListener(GPSService service, byte marker) {
		this(service);
	}

	@Override
	public final void onLocationChanged(Location location) {
		if (location == null) {
			DebugLog.logWarning(GPSService.TAG,
					"MyLocationListener :: Strange loc==null");
			return;
		}

		if (Prefs.prefs_fix_gpsdate) {
			// A non-zero fixed offset takes precedence; the NTP-derived offset is used only when
			// the fixed offset is zero.
			if (Prefs.prefs_fix_gpsdate_offset_in_ms != 0) {
				long correctedTime = location.getTime()
						+ Prefs.prefs_fix_gpsdate_offset_in_ms;
				location.setTime(correctedTime);

				Date dt = new Date(correctedTime);
				@SuppressWarnings("deprecation")
				int year = dt.getYear();
				// Date.getYear counts from 1900, so 70 means the corrected time fell in 1970; the
				// device's current time plus the offset replaces it.
				if (year == 70) {
					correctedTime = new Date().getTime()
							+ Prefs.prefs_fix_gpsdate_offset_in_ms;
					location.setTime(correctedTime);
				}
			} else if (Prefs.prefs_fix_gpsdate_offset_in_ms == 0) {
				if (service.ntpOffsetPending && service.ntpClient != null) {
					try {
						// new offset is calculated from beginning
						Prefs.prefs_fix_gpsdate_last_ntp_offset_in_ms = (int) ((SystemClock.elapsedRealtime()+service.ntpClient.getTimeMillis())-service.ntpClient.getResponseTicks() - location.getTime());
						DebugLog.logDebug("GPSCorr","new offset: "+Prefs.prefs_fix_gpsdate_last_ntp_offset_in_ms);
						Prefs.saveNtpOffset();
						service.ntpOffsetPending = false;
					} catch (Exception e) {}

				}

				// Captured before the correction so the debug line shows both raw and corrected
				// times.
				Date gpsDate = new Date(location.getTime());
				long correctedTime = location.getTime()
						+ Prefs.prefs_fix_gpsdate_last_ntp_offset_in_ms;
				location.setTime(correctedTime);

				// do logging
				new Date(location.getTime());
				Date correctedDate = new Date(location.getTime());
				DebugLog.logDebug("GPSCorr",gpsDate + " => " + correctedDate + " == "  +Prefs.prefs_fix_gpsdate_last_ntp_offset_in_ms);
			}
		}

		// Stored for every fix, even ones dropped below, so the corrected GPS time can be rebuilt
		// later by adding elapsedRealtime.
		service.gpsTimeOffset = location.getTime() -SystemClock.elapsedRealtime();

		if (service.simulationActive) {
			location.setLatitude(service.simulatedLatitude);
			location.setLongitude(service.simulatedLongitude);
		}

		AdvLocation loc = new AdvLocation(location,
				service.currentDate(), LocationSource2.GPS);

		if (Prefs.prefs_file_provider > 0
				&& loc.source == LocationSource2.GPS) {
			return;
		}

		if (Prefs.prefs_nmea_provider > 0
				&& loc.source == LocationSource2.GPS) {
			return;
		}

		// Mock fixes are dropped unless they came from log replay.
		if (loc.viaMock && !loc.fromLog) {
			DebugLog.logDebug(GPSService.TAG, "Ignore own mock");
			return;
		}

		// With provider setting 2 or higher the fix goes through the full location handler;
		// otherwise only the last GPS fix, its arrival time (read by GpsStatusListener's 3.5 s fix
		// test) and the current position marker are updated.
		if (Prefs.prefs_gps_provider >= 2) {
			service.locationListener.handleLocation(loc);
		} else {
			AppConfig.lastForegroundTime = SystemClock.elapsedRealtime();
			AppConfig.lastGpsLocation = loc;
			AppConfig.setCurrentPosition(service,new PositionMarker(loc));
		}

	}

	@Override
	public final void onProviderDisabled(String provider) {
		DebugLog.logDebug(GPSService.TAG, "onProviderDisabled: " + provider);
		this.service.satsUsed = "0";
		service.satsInView = 0;

		service.fixValid = 0;
		DebugLog.logDebug("fix_valid", "fix_valid = 0, due to onProviderDisabled");

		// Trigger values of 115 or more, or an active fusion provider, keep the fix valid even
		// with GPS disabled.
		if (this.service.activeTrigger() >= 115) {
			service.fixValid = 1;  // emulate fix
		}

		if (Prefs.prefs_fusion_provider > 0) {
			service.fixValid = 1;
		}

		// In auto-log passive or passive-provider mode lastFixValid is synced here, so the
		// transition check below never fires.
		if (Prefs.prefs_AutoLogInPassive) {
			service.lastFixValid = service.fixValid;
		}

		if (Prefs.prefs_passive_provider > 0) {
			service.lastFixValid = service.fixValid;
		}

		// check if fix
		if (service.fixValid != service.lastFixValid) {
			service.lastFixValid = service.fixValid;
			if (service.fixValid == 0) {
				StatusNotifier.showNotification("ProvDisabled", service, service.notificationManager, GPS.class,
						service.getString(R.string.gps_logger), service.getString(R.string.fix_lost),
						true, Prefs.prefs_vibrate, Prefs.prefs_playsound);
				service.showStatus(service.getString(R.string.fix_lost));
				if (Prefs.prefs_ugl_nmea_dbg) {
					service.handleNmea(GPSService.toNmeaSentence("UGL,GPS,FixLost,onProviderDisabled"),
							LocationSource2.GPS);
				}
				service.lostFixCount++;
			} else {
				StatusNotifier.clearNotification("ProvDisabled", service, service.notificationManager);
				service.showStatus(service.getString(R.string.fix_established));
				if (Prefs.prefs_ugl_nmea_dbg) {
					service.handleNmea(GPSService.toNmeaSentence("UGL,GPS,FixEstablished,onProviderDisabled"),
							LocationSource2.GPS);
				}

				service.gpsDeactivateTime = null;
				service.gpsStartTime = null;

				DebugLog.showToast(service, "GPS_DEACTIVATE", "Good fix so RESET (onProviderDisabled)", ToastMode.verbose);
			}
		}
	}

	@Override
	public final void onProviderEnabled(String provider) {
		DebugLog.logDebug(GPSService.TAG, "onProviderEnabled: " + provider);
	}

	@Override
	public final void onStatusChanged(String provider, int status,
			Bundle extras) {
		DebugLog.logDebug(GPSService.TAG, "onStatusChanged: " + provider + " " + status);
	}
}
