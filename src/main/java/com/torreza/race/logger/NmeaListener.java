/*
 * Processes NMEA sentences from the platform (nmeaBT false) or from a second source passed in with
 * nmeaBT true. A sentence may be handed to the service's NMEA handler, forwarded to the Bluetooth
 * output stream, parsed for GGA/GSA quality fields and fix state, and finally appended to the
 * primary or secondary NMEA log file. Parsing errors are swallowed so a malformed sentence still
 * reaches the logging step.
 */
package com.torreza.race.logger;

import android.location.GpsStatus;
import android.os.SystemClock;

import com.torreza.DebugLog;
import com.torreza.ToastMode;
import com.torreza.race.logger.position.LocationSource2;

import java.io.IOException;

/** Listens to NMEA events */
final class NmeaListener implements GpsStatus.NmeaListener {

	final GPSService service;
	private boolean nmeaFlag;

	private NmeaListener(GPSService service) {
		this.service = service;
		this.nmeaFlag = false;
	}

	NmeaListener(GPSService service, byte marker) {
		this(service);
	}

	/**
	 * Platform callback; the timestamp is not used.
	 */
	public final void onNmeaReceived(long timestamp, String nmea) {
		processNmea(nmea, false);
	}

	public final void processNmea(String nmea, boolean nmeaBT) {

		// During simulation nothing is processed and nmeaReceived is cleared so GpsStatusListener
		// builds sentences from satellite status instead.
		if (service.simulationActive) {
			service.nmeaReceived = false;
			return;
		}

		if (Prefs.prefs_nmea_provider > 0 && !nmeaBT) {
			service.handleNmea(nmea.trim(), LocationSource2.Internal);
		}

		if (this.service.btOutputStream != null) {
			try {
				boolean bt_out_active = Prefs.prefs_bt_forward_internal;

				if (Prefs.prefs_bt_address_server.trim().equalsIgnoreCase("")) {
					bt_out_active = true;
				}

				// The trimmed CRLF-terminated text is assigned back to nmea, so file writes below
				// use it too, but only when a Bluetooth stream exists.
				nmea = nmea.trim() + "\r\n";

				// With bt_out_active, platform sentences are forwarded; otherwise only
				// secondary-source sentences are.
				if (!bt_out_active && nmeaBT) {
					// forward nmea to bluetooth output
					service.btOutputStream.write(nmea.getBytes());
				}

				if (bt_out_active && !nmeaBT) {
					// forward nmea to bluetooth output
					service.btOutputStream.write(nmea.getBytes());
				}

			} catch (Exception e) {
				DebugLog.logErrorWithTrace("BTs", "onNmeaReceived", e);
				this.service.handleBtError(true);
			}
		}

		if (!nmeaBT) {
			this.service.nmeaReceived = true;
		}

		try {
			// The lookbehind split keeps each comma at the end of its field, hence the replace
			// calls; e.g. "$GPGGA,1,2" splits into "$GPGGA,", "1," and "2".
			String[] arrayString = nmea.split("(?<=[,])");

			String sentence = arrayString[0].replace(",", "");

			// Only platform sentences update the quality fields, and only when no file provider is
			// active.
			if (!nmeaBT && Prefs.prefs_file_provider <= 0) {
				if (sentence.equals(Prefs.prefs_bt_talkerid + "GGA") == true) {
					String latstr = arrayString[2].replace(",", "");
					String latdir = arrayString[3].replace(",", "");
					String lonstr = arrayString[4].replace(",", "");
					String londir = arrayString[5].replace(",", "");

					NmeaUtil.createPosition(latstr, latdir, lonstr, londir);

					service.fixQuality = arrayString[6].replace(",", "").trim();
					// Fields 13 and 14 of GGA hold DGPS age and station id; the last field carries
					// the "*hh" checksum, so three characters are cut, e.g. "0120*4F" becomes
					// "0120".
					service.dgpsAge = arrayString[13].replace(",", "").trim();
					service.dgpsStationId = arrayString[14].replace(",", "").trim();
					if (service.dgpsStationId.contains("*")) {
						if (service.dgpsStationId.length() >= 3) {
							service.dgpsStationId = service.dgpsStationId.substring(0,
									service.dgpsStationId.length() - 3).trim();
						}
					}

					// Empty fields are shown as "-" before updateDgpsAge receives the age.
					if (service.fixQuality.equalsIgnoreCase(""))
						service.fixQuality = "-";

					if (service.dgpsAge.equalsIgnoreCase(""))
						service.dgpsAge = "-";

					if (service.dgpsStationId.equalsIgnoreCase(""))
						service.dgpsStationId = "-";

					service.updateDgpsAge(service.dgpsAge);
				} else if (sentence.equals(Prefs.prefs_bt_talkerid + "GSA") == true) {
					// GSA sentences shorter than 18 fields are skipped; fields 15 to 17 hold PDOP,
					// HDOP and VDOP, with the checksum trailing VDOP.
					if (arrayString.length >= 18) {
						service.pdop = arrayString[15].replace(",", "").trim();
						service.hdop = arrayString[16].replace(",", "").trim();
						service.vdop = arrayString[17].replace(",", "").trim();

						if (service.vdop.contains("*")) {
							if (service.vdop.length() >= 3) {
								service.vdop = service.vdop.substring(0,
										service.vdop.length() - 3).trim();
							}
						}

						if (service.pdop.equalsIgnoreCase(""))
							service.pdop = "-";

						if (service.hdop.equalsIgnoreCase(""))
							service.hdop = "-";

						if (service.vdop.equalsIgnoreCase(""))
							service.vdop = "-";
					}
				}

				// derive the fix state from GGA/RMC sentences
                if (Prefs.getMinDistance() > 0 && this.service.activeTrigger() > 100) {
					// Fix state is derived from sentences only when a minimum distance is set and
					// the trigger exceeds 100.
					try {
						if (sentence.equals(Prefs.prefs_bt_talkerid + "GGA") == true) {
							// lat_str holds GGA field 6, the fix quality also stored above, and
							// lon_str field 7, the satellites in use; quality "0" clears the fix
							// and its arrival time.
							String lat_str = arrayString[6].replace(",", "");
							String lon_str = arrayString[7].replace(",", "");

							if (lat_str.equals("0")) {
								AppConfig.lastForegroundTime = 0L;
								service.fixValid = 0;
							} else {
								AppConfig.lastForegroundTime = SystemClock.elapsedRealtime();
								service.fixValid = 1;
							}

							// parseInt normalizes e.g. "08" to "8"; an empty or non-numeric field
							// throws into the catch below, which clears fix and satellites.
							this.service.satsUsed = String.valueOf(Integer.parseInt(lon_str));  // Satellites are actually used
						}

						if (sentence.equals(Prefs.prefs_bt_talkerid + "RMC") == true) {
							// HHMMSS
							String UTC_str = arrayString[1].replace(",", "");
							String date_str = arrayString[9].replace(",", "");

							// Short time or date fields make substring or parseInt throw, which
							// lands in the catch and marks the fix invalid; status "A" marks a
							// valid fix.
							int UTC_hh = Integer.parseInt(UTC_str
									.substring(0, 2));
							int UTC_mm = Integer.parseInt(UTC_str
									.substring(2, 4));
							int UTC_SS = Integer.parseInt(UTC_str
									.substring(4, 6));

							// DDMMYY
							int d_dd = Integer.parseInt(date_str.substring(
									0, 2));
							int d_mm = Integer.parseInt(date_str.substring(
									2, 4));
							int d_yy = Integer.parseInt(date_str.substring(
									4, 6));

							String status_str = arrayString[2].replace(",",
									"");

							if (status_str.equals("A") == true) {
								AppConfig.lastForegroundTime = SystemClock.elapsedRealtime();
								service.fixValid = 1;
							} else {
								AppConfig.lastForegroundTime = 0L;
								service.fixValid = 0;
							}
						}

						// Same overrides and passive-mode syncing as in GpsStatusListener.
						if (this.service.activeTrigger() >= 115) {
							service.fixValid = 1; // emulate fix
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

						// check if fix
						if (service.fixValid != service.lastFixValid) {
							service.lastFixValid = service.fixValid;
							if (service.fixValid == 0) {
								StatusNotifier.showNotification("NMEA", this.service, service.notificationManager, GPS.class,
										this.service.getString(R.string.gps_logger), this.service.getString(R.string.fix_lost),
										Prefs.prefs_flashled, Prefs.prefs_vibrate, Prefs.prefs_playsound);
								this.service.showStatus(this.service.getString(R.string.fix_lost));

								if (Prefs.prefs_ugl_nmea_dbg) {
									this.service.handleNmea(GPSService.toNmeaSentence("UGL,BT,FixLost,onNmeaReceived,"+AppConfig.lastForegroundTime),
											LocationSource2.Bluetooth);
								}
								service.lostFixCount++;
							} else {
								StatusNotifier.clearNotification("NMEA", this.service, service.notificationManager);
								service.showStatus(service.getString(R.string.fix_established));
								if (Prefs.prefs_ugl_nmea_dbg) {
									service.handleNmea(GPSService.toNmeaSentence("UGL,BT,FixEstablished,onNmeaReceived,"+AppConfig.lastForegroundTime),
											LocationSource2.Bluetooth);
								}

								service.gpsDeactivateTime = null;
								service.gpsStartTime = null;

								DebugLog.showToast(service, "GPS_DEACTIVATE", "Good fix so RESET (onNmeaReceived)", ToastMode.verbose);
							}
						}

					} catch (Exception e) {
						this.service.fixValid = 0;
						this.service.satsUsed = "0";
					}
				}
			}
		} catch (Exception e) {

		}

		// In dual Bluetooth mode secondary-source sentences go to the secondary file and platform
		// ones to the primary file; otherwise every sentence goes to the primary file. Each write
		// is flushed and the log size read back, and nothing is written while logging is paused.
		if (Prefs.prefs_bt_support == true) {
			if (Prefs.prefs_bt_dual == true) {
				if (nmeaBT) {
					if (this.service.nmeaBtWriter != null) {
						try {
							if (!this.service.loggingPaused) {
								this.service.nmeaBtWriter.write(nmea);
								this.service.nmeaBtWriter.flush();
								this.service.secondaryLogSize = this.service.nmeaBtFile
										.length();
							}

						} catch (IOException e) {
							e.printStackTrace();
							this.service.showMessage(
									"Error fw.write(nmea bt);", 1);
						}
					}
				} else {
					if (this.service.nmeaWriter != null) {
						try {
							if (!this.service.loggingPaused) {
								this.service.nmeaWriter.write(nmea);
								this.service.nmeaWriter.flush();
								this.service.logSize = this.service.nmeaFile
										.length();
							}
						} catch (IOException e) {
							e.printStackTrace();
							this.service.showMessage("Error fw.write(nmea);",
									1);
						}
					}
				}
			} else {
				if (this.service.nmeaWriter != null) {
					try {
						if (!this.service.loggingPaused) {
							this.service.nmeaWriter.write(nmea);
							this.service.nmeaWriter.flush();
							this.service.logSize = this.service.nmeaFile
									.length();
						}
					} catch (IOException e) {

						e.printStackTrace();
						this.service.showMessage("Error fw.write(nmea);", 1);

					}
				}
			}
		} else {
			if (this.service.nmeaWriter != null) {
				try {
					if (!this.service.loggingPaused) {
						this.service.nmeaWriter.write(nmea);
						this.service.nmeaWriter.flush();
						this.service.logSize = this.service.nmeaFile
								.length();
					}
				} catch (IOException e) {

					e.printStackTrace();
					this.service.showMessage("Error fw.write(nmea);", 1);

				}
			}
		}
	}
}
