/*
 * Turns platform GPS status events into the service's fix and satellite state. Start, stop and
 * first-fix events update running flags, timing and auto-logging. Satellite-status events decide
 * fix validity from the age of the last GPS fix, synthesize NMEA when no real NMEA arrives, and
 * count satellites. After each handled event, trigger and provider overrides and a reactivation
 * grace period adjust fixValid, and a change against lastFixValid raises or clears the "SatStatus"
 * notification.
 */
package com.torreza.race.logger;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.os.SystemClock;

import com.torreza.DebugLog;
import com.torreza.ToastMode;
import com.torreza.race.logger.position.LocationSource2;

import java.io.IOException;

/** Listens to GPS status events */
final class GpsStatusListener implements GpsStatus.Listener {

	final GPSService service;

	private GpsStatusListener(GPSService service) {
		this.service = service;
	}

	GpsStatusListener(GPSService service, byte marker) {
		this(service);
	}

	@Override
	public final void onGpsStatusChanged(final int event) {

		// When NMEA or file input supplies positions, platform status is ignored entirely,
		// including the fix checks after the switch.
		if (Prefs.prefs_nmea_provider > 0 || Prefs.prefs_file_provider > 0) {
			return;
		}

		GpsStatus status = service.locationManager.getGpsStatus(null);

		switch (event) {

			case GpsStatus.GPS_EVENT_STARTED:
				service.gpsRunning = true;
				// The start time anchors the time-to-first-fix computed at GPS_EVENT_FIRST_FIX;
				// clearing firstFixTime and timeToFirstFix marks a fresh attempt.
				service.gpsStartTime = service.currentDate();
				service.firstFixTime = null;
				service.timeToFirstFix = 0L;
				DebugLog.showToast(service, "GPS_DEACTIVATE", "onGpsStatusChanged(): GPS started", ToastMode.verbose);
				break;

			case GpsStatus.GPS_EVENT_STOPPED:
				service.gpsRunning = false;
				service.fixValid = 0;
				DebugLog.logDebug("UGL_MyGPSListener", "onGpsStatusChanged(): GPS stopped");

				if (Prefs.prefs_AutoLogInPassive) {
					service.stopLogging(null, null);
				}

				break;
			case GpsStatus.GPS_EVENT_FIRST_FIX:

                service.gpsRunning = true;
                service.firstFixTime = service.currentDate();

                if (service.gpsStartTime != null && service.firstFixTime != null) {
                    // Measured on the service clock, e.g. started at 12:00:00.000 and fixed at
                    // 12:00:07.500 gives 7500 ms; stays 0 if no start event was seen.
                    service.timeToFirstFix = service.firstFixTime.getTime() - service.gpsStartTime.getTime();
                }

                AppConfig.lastForegroundTime = SystemClock.elapsedRealtime();
                service.fixValid = 1;
                DebugLog.logDebug("fix_valid", "fix_valid = 1, due to GPS_EVENT_FIRST_FIX");
                DebugLog.showToast(service, "GPS_DEACTIVATE", "onGpsStatusChanged(): time to first fix in ms = " + status.getTimeToFirstFix(), ToastMode.verbose);

                if (Prefs.prefs_AutoLogInPassive) {
                    service.startLogging("AutoLog");
                }

                break;

			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

				service.gpsRunning = true;
				DebugLog.logDebug("UGL_MyGPSListener", "onGpsStatusChanged(): GPS_EVENT_SATELLITE_STATUS");

				// a GPS location received within the last 3.5 s counts as a fix
                if (AppConfig.lastGpsLocation != null) {
                    // lastForegroundTime is refreshed by GpsLocationListener and NmeaListener on
                    // fixes; e.g. 3000 ms ago keeps the fix, 4000 ms ago drops it. With no GPS fix
                    // ever received, fixValid is left as it is.
                    long val = (long) (SystemClock.elapsedRealtime() - AppConfig.lastForegroundTime);
                    boolean isGpsFix = val < 3500;
                    if (isGpsFix) {
                        service.fixValid = 1;
                        DebugLog.logDebug("fix_valid", "fix_valid = 1, due to isGPSFix");
                    } else {
                        service.fixValid = 0;
                        DebugLog.logDebug("fix_valid", "fix_valid = 0, due to isGPSFix");
                    }
                }

                // nmeaReceived is set by NmeaListener on real platform sentences, so a sentence is
                // built from the status only when none arrives; it is built at most once and
                // shared by the file and Bluetooth paths.
                if (!service.nmeaReceived) {
                    String nmeaSentence = null;

                    if (service.nmeaWriter != null) {
                        nmeaSentence = service.nmeaGenerator.buildNmea(status, service.fixValid);
                        service.logSize = service.nmeaFile.length();
                    }

                    if (service.btOutputStream != null) {

                        if (nmeaSentence == null) {
                            nmeaSentence = service.nmeaGenerator.buildNmea(status, service.fixValid);
                        }

                        boolean bt_out_active = Prefs
                                .prefs_bt_forward_internal;

                        if (Prefs.prefs_bt_address_server.trim()
                                .equalsIgnoreCase(""))
                            bt_out_active = true;

                        // Writes happen only when internal forwarding is off and a server address
                        // is set, since an empty address forces bt_out_active true.
                        if (!bt_out_active) {
                            // forward nmea to bluetooth output
                            try {
                                service.btOutputStream.write(nmeaSentence.getBytes());
                            } catch (IOException e) {
                                DebugLog.logErrorWithTrace("BTs", "onNmeaReceived", e);
                                service.handleBtError(true);
                            }
                        }

                    }
                }

				int sats = 0;
				int usedInfixSatellites = 0;
				int snrSatellites = 0;
				for (GpsSatellite satellite : status.getSatellites()) {
					sats++;
					if (satellite.usedInFix())
						usedInfixSatellites++;

					if (satellite.getSnr() >= 15.0F)
						snrSatellites++;
				}

				// set satellites
				this.service.satsInView = sats;

                // If every visible satellite is used in the fix, the count of those with SNR 15 or
                // more is reported instead; e.g. 8 seen, 8 used, 5 strong gives "5", while 8 seen
                // and 6 used gives "6".
                if (snrSatellites > 0 && usedInfixSatellites == sats) {
                    service.satsUsed = String.valueOf(snrSatellites);
                } else {
                    service.satsUsed = String.valueOf(usedInfixSatellites);
                }

				if (service.fixValid == 0) {
					service.satsUsed = "0";
				}

				break;
			default:
				DebugLog.logDebug("UGL_MyGPSListener", "onGpsStatusChanged(): DEFAULT: " + event);
				break;
		}

		long nowTime = SystemClock.elapsedRealtime();

		// These overrides run after every event type, not only satellite updates.
		if (this.service.activeTrigger() >= 115) {
			service.fixValid = 1;  // emulate fix
			DebugLog.logDebug("fix_valid", "fix_valid = 1, due to active_trigger()>=115");
		}

		if (Prefs.prefs_fusion_provider > 0) {
			service.fixValid = 1;
		}

		if (Prefs.prefs_AutoLogInPassive) {
			service.lastFixValid = service.fixValid;
		}

		if (Prefs.prefs_passive_provider > 0) {
			service.lastFixValid = service.fixValid;
		}

		// Within 15 s of a reactivation a lost fix is masked as valid; e.g. at 5 s fixValid 0
		// becomes 1, at 10 s with a fix the grace ends and reactivationTime resets to 0, and at 20
		// s it resets with a log line.
		if (nowTime - service.reactivationTime < 15000L && service.reactivationTime != 0L) {
			if (service.fixValid == 0) {
				service.fixValid = 1; // emulate fix
				DebugLog.logDebug("fix_valid", "fix_valid = 1, due to Skipping fix lost");
				GPSService.logFixState("Skipping fix lost");
			} else {
				if ((nowTime - service.reactivationTime) > 8000L) {
					GPSService.logFixState("Good fix after reactivation");
					service.reactivationTime = 0L;
				}
			}
		} else {
			if (service.reactivationTime != 0L) {
				GPSService.logFixState("Now reporting fix lost, again");
				service.reactivationTime = 0L;
			}
		}

		// check if fix
		if (service.fixValid != service.lastFixValid) {
			service.lastFixValid = service.fixValid;
			if (service.fixValid == 0) {
				StatusNotifier.showNotification("SatStatus", service, service.notificationManager, GPS.class,
						service.getString(R.string.gps_logger), service.getString(R.string.fix_lost),
						Prefs.prefs_flashled, Prefs.prefs_vibrate, Prefs.prefs_playsound);
				service.showStatus(service.getString(R.string.fix_lost));
				if (Prefs.prefs_ugl_nmea_dbg) {
					service.handleNmea(GPSService.toNmeaSentence("UGL,GPS,FixLost,onGpsStatusChanged"),
							LocationSource2.GPS);
				}
				service.lostFixCount++;
			} else {
				StatusNotifier.clearNotification("SatStatus", service, service.notificationManager);
				service.showStatus(service.getString(R.string.fix_established));
				if (Prefs.prefs_ugl_nmea_dbg) {
					service.handleNmea(GPSService.toNmeaSentence("UGL,GPS,FixEstablished,onGpsStatusChanged"),
							LocationSource2.GPS);
				}
			}

		}

	}
}
