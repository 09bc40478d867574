/*
 * Receives callbacks from the Bluetooth location source and feeds them into the service. A
 * position updates the last known location, can force the fix valid, and goes to the mock provider
 * and the Bluetooth listener. A fix timeout records the fix state, raises or clears the lost-fix
 * notice and counts losses. A status update fills either the primary BT fields or, in dual mode
 * without mock, the secondary satellite and DGPS fields, and checks the DGPS age. Raw status text
 * is passed on as NMEA. Debug NMEA lines are added throughout while the UGL debug preference is
 * on.
 */
package com.torreza.race.logger;

import android.location.Location;
import android.os.Bundle;

import com.torreza.DebugLog;
import com.torreza.ToastMode;
import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.LocationSource2;
import com.torreza.race.logger.position.LocationStatusListener;

final class GpsEventListener implements LocationStatusListener {
    final GPSService service;
    /**
     * Last debug status line written, so a repeated identical status is not logged again. It
     * starts empty, so the first status is always written.
     */
    String lastStatus;

    GpsEventListener(GPSService service) {
        this.service = service;
        lastStatus = "";
    }

    @Override
    public void onLocationChanged(Location location) {
        AppConfig.lastKnownLocation = AdvLocation.fromLocation(location, LocationSource2.Bluetooth);
        // Any position that arrives while fixValid is 0 counts as a fix. The flag is forced to 1
        // and the notice is cleared without waiting for onFixTimeout.
        if (service.fixValid == 0) {
            if (Prefs.prefs_ugl_nmea_dbg)
                service.addNmeaLine(GPSService.buildNmea("UGL,BT,Force,fix_valid," + service.fixValid + ",prev_fix_valid," + service.lastFixValid + "," + AppConfig.lastForegroundTime), LocationSource2.Bluetooth);
            service.fixValid = 1;
            StatusNotifier.clearNotification("BT_onLocationChanged", service, service.notifications);

            service.showStatus(service.getString(R.string.fix_established));
            if (Prefs.prefs_ugl_nmea_dbg)
                service.addNmeaLine(GPSService.buildNmea("UGL,BT,FixEstablished,onLocationChanged," + AppConfig.lastForegroundTime), LocationSource2.Bluetooth);
        }
        // inject location via mock provider
        if (Prefs.prefs_bt_mock) {
            // The mock copy is tagged Unknown and, if it has an extras bundle, is marked
            // comesViaMock true and fromL false. The listener still gets its own copy tagged
            // Bluetooth.
            AdvLocation lBT = AdvLocation.fromLocation(location, LocationSource2.Unknown);
            if (lBT.getExtras() != null) lBT.getExtras().putBoolean("comesViaMock", true);
            if (lBT.getExtras() != null) lBT.getExtras().putBoolean("fromL", false);
            service.mockProvider.pushLocation(service, lBT);
            if (service.btLocationListener != null) {
                service.btLocationListener.onLocationUpdate(AdvLocation.fromLocation(location, LocationSource2.Bluetooth));
            }
        } else {
            if (service.btLocationListener != null) {
                service.btLocationListener.onLocationUpdate(AdvLocation.fromLocation(location, LocationSource2.Bluetooth));
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onSatelliteCount(int count) {
        // Shown for counts of 4 or 5, or for any non-negative count while debug logging is on.
        // Negative counts are never shown.
        if (count >= 0 && (count == 4 || count == 5 || DebugLog.isDebugEnabled()))
            service.showStatus("Quality: " + count);
    }

    @Override
    public void onFixTimeout(int fix, long time) {
        // Time and state are stored and refreshed before the dual-mode check, so they are kept
        // even when the rest of this method is skipped.
        service.fixTime = time;
        service.fixState = fix;
        service.refreshFixState();
        // ignore in dual mode
        if (Prefs.prefs_bt_support && Prefs.prefs_bt_dual)
            return;
        // fix lost or established?
        if (fix == 0) {
            // fix 0 means lost: the time is zeroed and lostFixCount grows by one per loss.
            service.fixTime = 0;

            // The AnalyzeLineNMock key is shared with the clear call in the other branch, so a
            // regained fix removes this lost-fix notice.
            StatusNotifier.showNotification("AnalyzeLineNMock", service, service.notifications, GPS.class,
                    service.getString(R.string.gps_logger), service.getString(R.string.fix_lost),
                    Prefs.prefs_flashled, Prefs.prefs_vibrate, Prefs.prefs_playsound);
            service.showStatus(service.getString(R.string.fix_lost));
            if (Prefs.prefs_ugl_nmea_dbg)
                service.addNmeaLine(GPSService.buildNmea("UGL,BT,FixLost,onFixStatusChanged"), LocationSource2.Bluetooth);
            service.lostFixCount++;

        } else {
            // clear existing notification
            StatusNotifier.clearNotification("AnalyzeLineNMock", service, service.notifications);
            service.showStatus(service.getString(R.string.fix_established));
            if (Prefs.prefs_ugl_nmea_dbg)
                service.addNmeaLine(GPSService.buildNmea("UGL,BT,FixEstablished,onFixStatusChanged"), LocationSource2.Bluetooth);
            // invalidate all notifications based on last lost fix
            service.lostFixTime = null;
            service.lostFixNotice = null;
            DebugLog.showToast(service, "GPS_DEACTIVATE", "Good fix so RESET (ReadBT_N_Mock)", ToastMode.verbose);
        }
        // fixValid takes the reported code, so 0 marks the fix lost and any other value marks it
        // valid.
        service.fixValid = fix;
    }

    @Override
    public void onLogUpdate(String status, int errorNo, String name, String provider,
                            String accuracy, String time, String text, String foregroundStart,
                            String backgroundStart) {
        // The provider name gets a BT suffix on every update, in every mode.
        service.btGpsStatus = name + " (BT)";

        if (Prefs.prefs_ugl_nmea_dbg) {
            // Built only from name, status and error number, so changes in the other arguments do
            // not produce a new debug line.
            String linenew = "UGL,BT,Status," + name + "," + status + "/" + errorNo;
            if (!linenew.equalsIgnoreCase(lastStatus)) {
                service.addNmeaLine(GPSService.buildNmea(linenew), LocationSource2.Bluetooth);
                lastStatus = linenew;
            }
        }

        // only if mock or classic strategie
        if (!Prefs.prefs_bt_support || !Prefs.prefs_bt_dual) {
            // The arguments map one-to-one onto the bt fields, and the foreground start value is
            // then passed to updateFromStatus.
            service.btStatus = status;
            service.btErrorNo = errorNo;
            service.btProvider = provider;
            service.btAccuracy = accuracy;
            service.btTime = time;
            service.btText = text;
            service.btForegroundStart = foregroundStart;
            service.btBackgroundStart = backgroundStart;
            service.updateFromStatus(service.btForegroundStart);
        } else {
            // In dual mode with mock on, the same primary mapping is used as in the branch above.
            if (Prefs.prefs_bt_support && Prefs.prefs_bt_dual && Prefs.prefs_bt_mock) {
                service.btStatus = status;
                service.btErrorNo = errorNo;
                service.btProvider = provider;
                service.btAccuracy = accuracy;
                service.btTime = time;
                service.btText = text;
                service.btForegroundStart = foregroundStart;
                service.btBackgroundStart = backgroundStart;
                service.updateFromStatus(service.btForegroundStart);
            } else {
                // In dual mode without mock, the arguments carry secondary receiver data instead.
                // Status becomes active satellites, errorNo visible satellites and provider the
                // quality. Accuracy, time and text become PDOP, HDOP and VDOP, backgroundStart the
                // DGPS station id, and foregroundStart the DGPS age checked below.
                service.secondaryActiveSats = status;
                service.secondaryVisibleSats = errorNo;
                service.secondaryQuality = provider;
                service.secondaryPdop = accuracy;
                service.secondaryHdop = time;
                service.secondaryVdop = text;
                service.secondaryDgpsStationId = backgroundStart;
                service.dualForegroundStart = foregroundStart;

                // Checked only when the lost-DGPS alert is on or an age limit is set. dgpsAgeState
                // is 0 when the age is fine, the truncated age once it is over the limit, and -1
                // when no age is available. The clear and the missing-age alert fire only on a
                // change of state, while the over-limit alert is shown again on every update that
                // exceeds the limit.
                if (Prefs.prefs_dgps_lost || Prefs.prefs_dgps_age != 0) {
                    String sOK = service.dualForegroundStart;
                    if (sOK != null && !sOK.equalsIgnoreCase("-") && !sOK.equalsIgnoreCase("")) {
                        // Any text other than null, a dash or empty is parsed as the age.
                        float dgps_age = Float.parseFloat(sOK);

                        if (Prefs.prefs_dgps_age != 0 && dgps_age > Prefs.prefs_dgps_age) {
                            // Notifies only when the truncated age exceeds prefs_dgps_age, e.g. with
                            // limit 10 an age of 10.7 truncates to 10 and does not notify.
                            if ((int) dgps_age > Prefs.prefs_dgps_age) {
                                // bad treshold exceeded, notify
                                StatusNotifier.showNotification("CheckDGPSAge", service, service.notifications, GPS.class,
                                        service.getString(R.string.gps_logger), "DGPS age: " + sOK, Prefs.prefs_flashled,
                                        Prefs.prefs_vibrate, Prefs.prefs_playsound);
                                service.dgpsAgeState = (int) dgps_age;
                            }
                        } else {
                            // An age within the limit, or any age when the limit is 0, clears an
                            // earlier alert, including the -1 missing state.
                            if (service.dgpsAgeState != 0) {
                                // good again, clear exiting notification
                                StatusNotifier.clearNotification("CheckDGPSAge", service, service.notifications);
                                service.dgpsAgeState = 0;
                            }
                        }
                    } else {
                        // not valid
                        if (service.dgpsAgeState != -1) {
                            // The missing-age notice is shown only with prefs_dgps_lost on, but
                            // the state becomes -1 either way. It therefore fires again only after
                            // the state has changed.
                            if (Prefs.prefs_dgps_lost)
                                StatusNotifier.showNotification("CheckDGPSAge", service, service.notifications, GPS.class,
                                        service.getString(R.string.gps_logger), "DGPS age not available", Prefs.prefs_flashled,
                                        Prefs.prefs_vibrate, Prefs.prefs_playsound);
                            service.dgpsAgeState = -1;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStatusText(String text) {
        // Nothing happens while fo is unset. Otherwise the NMEA idle timeout is touched first, and
        // the text is passed on with CR LF appended to end the sentence.
        if (service.fo != null) {
            // update nmea idle timeout
            service.touchNmeaTimeout().getTime();
            service.fo.processNmea(text+"\r\n", true);
        }
    }
}
