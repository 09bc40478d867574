/*
 * Runs one pass of the service's periodic housekeeping and then reposts itself on the service
 * handler, so every decision here is re-evaluated on each tick. In order, it recalibrates the
 * altitude offset or reference pressure from the best known location, keeps a Bluetooth receiver
 * connected, starts or stops automatic logging, and rolls a track over when the auto-send deadline
 * passes. It then launches send and broadcast worker threads and switches GPS between standby,
 * deactivation and reactivation. Finally it picks the next delay, runs the idle-exit countdown and
 * handles a forced AGPS reset, working almost entirely on static Prefs and AppConfig fields and on
 * fields of the shared GPSService.
 */
package com.torreza.race.logger;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;

import com.torreza.DebugLog;
import com.torreza.ToastMode;
import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.position.PositionMarker;

import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

final class PeriodicGpsCheckTask implements Runnable {
    final GPSService service;

    PeriodicGpsCheckTask(GPSService gpsservice) {
        super();
        service = gpsservice;
    }

    @Override
    public final void run() {
        // Stamps the start of this pass; the nanoTime value taken next is used at the end to
        // subtract this pass's own duration from the next delay.
        GPSService.lastCheckTime = new GregorianCalendar();
        long l = System.nanoTime();
        //Check location and pressure
        if (Prefs.prefs_alt_comp > 0 && Prefs.prefs_ref_pressure_upd > 0 && Prefs.prefs_alt_comp != 6) {
            // This block runs only when a compensation mode is chosen, an update period in minutes
            // is set and the mode is not 6.
            AdvLocation bestLocation = AppConfig.getBestLocation(service.locationManager, true);
            boolean needUpdate = false;
            if (bestLocation == null) {
                needUpdate = false;
            } else {
                // The first usable location always triggers a calibration and becomes the stored
                // reference.
                if (AppConfig.currentLocation == null) {
                    AppConfig.currentLocation = bestLocation;
                    needUpdate = true;
                } else {
                    double distanceBetweenLocations = AppConfig.haversineDistance(AppConfig.currentLocation.getLatitude(), AppConfig.currentLocation.getLongitude(), bestLocation.getLatitude(), bestLocation.getLongitude(), "km");
                    // The distance is in kilometres, and the move threshold is a third of the
                    // update period, floored at 3: a period of 15 gives 5 km, while a period of 6
                    // gives 2, which is raised to 3.
                    int threshold = Prefs.prefs_ref_pressure_upd / 3;
                    if (threshold < 3) {
                        threshold = 3;
                    }
                    if (distanceBetweenLocations > threshold) {
                        AppConfig.currentLocation = bestLocation;
                        needUpdate = true;
                    }
                }
            }
            // Calibrates when the location moved far enough, when no calibration time exists yet,
            // or when the last one is older than the update period in minutes (15 means 900000
            // ms); a null location always skips it.
            if ((needUpdate ||
                    AppConfig.lastFixTime == null ||
                    ((service.getCurrentTime().getTime() - AppConfig.lastFixTime.getTime()) > (Prefs.prefs_ref_pressure_upd * 60 * 1000))
            ) && bestLocation != null) {
                Double d = bestLocation.getAltitude();

                switch (Prefs.prefs_alt_comp) {

                    // Mode 1 sets the altitude offset to the raw GPS altitude minus the altitude
                    // of the marker found for this position; a marker altitude of 0 leaves the
                    // offset unchanged.
                    case 1:
                        PositionMarker local = service.findPositionMarker(new GeoPosition(bestLocation));
                        if (local != null && local.altitude != 0) {
                            Prefs.prefs_alt_ofst = (float) ((bestLocation.getRawAltitude()) - local.altitude);
                            Prefs.savePreferences();
                        }
                        break;

                    // Mode 2 does the same against a looked-up elevation and keeps the old offset
                    // when the lookup returns null.
                    case 2:
                        Double elevationOfPosition2 = AppConfig.getElevation(new GeoPosition(bestLocation));
                        if (elevationOfPosition2 != null) {
                            Prefs.prefs_alt_ofst = (float) (bestLocation.getRawAltitude() - elevationOfPosition2);
                            Prefs.savePreferences();
                        }
                        break;

                    case 3:
                        PositionMarker local2 = service.findPositionMarker(new GeoPosition(bestLocation));
                        if (local2 != null) {
                            //reference pressure from the elevation via the barometric formula
                            double h = local2.altitude;
                            // The reference is AppConfig.lastSpeed divided by (1 - h/44330)^5.255;
                            // at h = 443.3 m the divisor is 0.99^5.255, about 0.949, so the value
                            // rises by roughly 5.4 percent.
                            Prefs.prefs_pressure = (float) (AppConfig.lastSpeed / Math.pow((1 - (h / 44330)), 5.255));

                            Prefs.savePreferences();
                        }
                        break;

                    case 4:
                        // Mode 4 takes the pressure for the position directly from AppConfig and
                        // saves it without any check.
                        Prefs.prefs_pressure = (float) AppConfig.getPressureHpa(new GeoPosition(bestLocation));
                        Prefs.savePreferences();
                        break;

                    case 5:
                        // Mode 5 combines the elevation lookup of mode 2 with the formula of mode
                        // 3, then lets the pressure monitor, if present, recompute altitude from
                        // the new reference.
                        Double elevationOfPosition3 = AppConfig.getElevation(new GeoPosition(bestLocation));
                        if (elevationOfPosition3 != null) {
                            Prefs.prefs_pressure = (float) (AppConfig.lastSpeed / Math.pow((1 - (elevationOfPosition3 / 44330)), 5.255));
                            Prefs.savePreferences();
                            if (service.pressureMonitor != null)
                                service.pressureMonitor.altitudeFromPressure(Prefs.prefs_pressure, AppConfig.lastSpeed);

                        }
                        break;
                }

                // Mode 4 does not stamp lastFixTime, so for it the time-based trigger above is not
                // reset by this pass.
                if (Prefs.prefs_alt_comp != 4) {
                    AppConfig.lastFixTime = service.getCurrentTime();
                }
            }
        }

        // Retries the Bluetooth connection on every pass while support is on, the adapter is on, a
        // server address is configured and no link is up.
        if (Prefs.prefs_bt_support && service.bluetoothState == BluetoothAdapter.STATE_ON && !Prefs.prefs_bt_address_server.equalsIgnoreCase("") && !service.bluetoothConnected) {
            service.reconnectBluetooth(true);
        }

        // With a file provider configured, it is refreshed on each pass, and the delay computed
        // below also drops to 1 s.
        if (Prefs.prefs_file_provider > 0) {
            service.updateFileProvider();
        }

        Date now = new Date();

        // Mode 1 starts logging at any time and mode 2 only inside the configured time frame. A
        // resume time in the future blocks both starting and stopping, and a pending stop request
        // blocks restarts when prefs_fl_stop_log is set. Mode 1 is never stopped here.
        if (Prefs.prefs_autolog_mode > 0) {
            if (!service.logging) {
                //Start Logging?
                if ((Prefs.prefs_autolog_mode == 1 || AppConfig.isWithinTimeFrame(service, now)) //24/7 or within timeframe
                        && (service.autoLogResumeTime == null || now.after(service.autoLogResumeTime))
                        && !(Prefs.prefs_fl_stop_log && service.stopLogRequest != null)) {
                    service.startLogging("AutoLog");
                }
            } else {
                //Stop Logging?
                if (Prefs.prefs_autolog_mode == 2) {
                    if ((service.autoLogResumeTime == null || now.after(service.autoLogResumeTime)) && !AppConfig.isWithinTimeFrame(service, now)) {
                        service.stopLogging(null, null);
                    }
                }
            }
        }

        if (Prefs.prefs_autosend > 1 && service.logStartTime != null) {
            String DateSet = null;
            Date ms = null;
            // prefs_autosend encodes the rollover rule. Below 1000 it is minutes plus 100 (130
            // means 30 minutes after log start), and below 2000 it is hours plus 1000 (1002 means
            // two hours). 2012 and 2024 mean noon or midnight, and 3000 plus n rolls over once
            // more than n track points exist.
            if (Prefs.prefs_autosend < 1000) {
                //Interval in Minuts
                ms = new Date(service.logStartTime.getTime() + ((Prefs.prefs_autosend - 100) * 60 * 1000));
            } else if (Prefs.prefs_autosend < 2000) {
                //Interval in Hours
                ms = new Date(service.logStartTime.getTime() + ((Prefs.prefs_autosend - 1000) * 60 * 60 * 1000));
            } else if (Prefs.prefs_autosend < 3000) {
                //Interval in Days
                ms = new Date(service.logStartTime.getTime());

                // The time is moved to 11:59:59 or 23:59:59 of the start day and pushed one day
                // later if that lies before the start; for a 14:00 start, 2012 gives 11:59:59 the
                // next day.
                switch (Prefs.prefs_autosend) {
                    case 2012:
                        //Noon
                        ms.setHours(11);
                        ms.setMinutes(59);
                        ms.setSeconds(59);
                        if (ms.before(service.logStartTime)) {
                            ms = new Date(ms.getTime() + 24 * 60 * 60 * 1000);
                        }
                        break;
                    case 2024:
                        //Midnight
                        ms.setHours(23);
                        ms.setMinutes(59);
                        ms.setSeconds(59);
                        if (ms.before(service.logStartTime)) {
                            ms = new Date(ms.getTime() + 24 * 60 * 60 * 1000);
                        }
                        break;

                }
            } else if (service.trackPoints != null && (service.trackPoints.size() > (Prefs.prefs_autosend - 3000))) {
                // Using the start time itself makes the deadline already past, so the track rolls
                // over on this pass.
                ms = new Date(service.logStartTime.getTime());
            } else {
                //when user picks an invalid time, set a valid default of 1 hour:
                ms = new Date(new Date().getTime() + 60 * 60 * 1000);
            }

            // The computed deadline is logged and published in service.autoSendTime whether or not
            // it has passed.
            DateSet = AppConfig.dateFormatDayMonth.format(ms);
            DebugLog.logDebug(GPSService.TAG, "Exp: " + DateSet);
            service.autoSendTime = ms;

            // Rolling over stops the current track and starts a new one with the same name, type
            // and output formats.
            if (now.after(ms)) {

                String pref_dirTemp = Prefs.prefs_def_folder;
                if (service.logging) {
                    //Read folder
                    File myFolder = new File(service.logFilePath);
                    // While logging, the new track goes into the folder holding the current log
                    // file; otherwise it goes into the default folder.
                    pref_dirTemp = new File(myFolder.getParent()).getName();
                }

                //Check if we have to force daily Log Files
                if (AppConfig.containsIgnoreCase(service.lastLogName, "#FixedName#") || AppConfig.containsIgnoreCase(service.lastLogName, "#FN#")) {
                    // Names containing a fixed-name marker switch on daily filenames just for the
                    // restart below; the flag is cleared again right after startTrack.
                    service.useDailyFilename = true;
                }

                //stop Track
                service.stopLogging(null, null);

                //Now start a new track
                service.startTrack(service.lastLogName, pref_dirTemp, service.lastLogType, service.lastLogGpx, service.lastLogKml, service.lastLogCsv, service.lastLogNmea);

                //reset
                if (AppConfig.containsIgnoreCase(service.lastLogName, "#FixedName#") || AppConfig.containsIgnoreCase(service.lastLogName, "#FN#")) {
                    service.useDailyFilename = false;
                }
            }
        }

        // A send worker is started only when items are queued, no earlier worker is alive and
        // nextSendTime has passed, so this pass never starts a second worker beside a live one.
        if (service.sendQueue.peek() != null && ((service.sendThread == null || !service.sendThread.isAlive()) && now.after(service.nextSendTime))) {
            service.sendThread = new SendQueueThread(service);
            service.sendThread.start();
        }

        // Broadcasting waits until at least prefs_broadcast_min positions are queued, and it
        // likewise starts no second thread beside a live one.
        if (service.broadcastQueue.peek() != null && service.broadcastQueue.size() >= Prefs.prefs_broadcast_min && (service.broadcastThread == null || !service.broadcastThread.isAlive())) {
            service.broadcastThread = new PositionBroadcaster(service);
            service.broadcastThread.start();
        }
        service.updateStatus();

        //Should we stop receiving if we rest longer than the stop time?
        if ((Prefs.prefs_use_gps_standby || Prefs.prefs_use_gps_standby_with_steps) && service.getLogInterval() < 115) {
            // Standby handling applies only to log intervals below 115.
            TimeSource currenttime = service.getCurrentTime();
            service.timeSinceLastPosition = currenttime.getTime() - service.lastPositionTime.getTime().getTime();
            // After one stop time (getLogStops() seconds) without a new position, GPS enters
            // standby, and after two it is switched off outright; with 60 this means standby at 60
            // s and off at 120 s.
            if (service.timeSinceLastPosition > (Prefs.getLogStops() * 1000) && service.gpsActive) {
                service.enterStandby();
            }
                /*
                 * if we have not got a fix even after 2 stoptimes
                 * then shut down Gps (safety)
                 */
            if (service.timeSinceLastPosition > (Prefs.getLogStops() * 1000 * 2) && service.gpsActive) {
                GPSService.logEvent("RealDeactivate due to no new pos");
                service.deactivateGpsNow("no new pos", true);
            }
        }

        // GPS duty cycling runs only without Bluetooth support or with prefs_bt_dual set.
        if (!Prefs.prefs_bt_support || (Prefs.prefs_bt_support && Prefs.prefs_bt_dual)) {
            // First branch: nothing has been written yet, GPS is off and the trigger is 115 or
            // more. GPS is switched back on once the trigger time has elapsed since
            // lastActivationTime.
            if (Prefs.prefs_ensure_gps_deactivation_on_time && service.lastPositionWritten == null && !service.gpsActive && Prefs.getKmlTrigger() >= 115) {
                //Ensure that GPS is activated again after a given time
                GregorianCalendar currentDateTime = new GregorianCalendar();
                service.distanceSinceActivation = 0;
                int prefSeconds = Prefs.getKmlTrigger();
                //check second call
                if (AppConfig.useActionBarDefault && service.secondTrigger) {
                    // With the action-bar default and a second trigger pending, the second trigger
                    // setting replaces the first.
                    prefSeconds = Integer.parseInt(Prefs.prefs_kml_trigger_2nd);
                }
                // Values from 101 to 999 lose 100 and values above 1000 lose 1000, so 130 waits 30
                // s and 1060 waits 60 s; exactly 1000 is left as is.
                if (prefSeconds >= 115) {
                    //subtract KML options of 115+
                    if (prefSeconds > 100 && prefSeconds < 1000) {
                        prefSeconds = prefSeconds - 100;
                    }
                    if (prefSeconds > 1000) {
                        prefSeconds = prefSeconds - 1000;
                    }
                    // Cloning keeps lastActivationTime itself unchanged while the deadline is
                    // built on the copy.
                    GregorianCalendar maxEndTime = (GregorianCalendar) service.lastActivationTime.clone();
                    maxEndTime.add(GregorianCalendar.SECOND, prefSeconds);

                    if (currentDateTime.after(maxEndTime)) {
                        // diff is the number of whole seconds by which the deadline was overrun,
                        // and it is used only in messages.
                        long diff = (currentDateTime.getTimeInMillis() - maxEndTime.getTimeInMillis()) / 1000;
                        if (service.eventLog != null) {
                            service.eventLog.add(ToastMode.debug, "<b>Update: </b> Ensure Activation [diff: " + diff + " over " + prefSeconds + "] -> CheckActivateGPS");
                        }
                        DebugLog.showToast(service, "GPS_DEACTIVATE", "Ensure Activation [diff: " + diff + " over " + prefSeconds + "] -> CheckActivateGPS", ToastMode.verbose);
                        service.checkActivateGps();
                    }
                }
            } else if (Prefs.prefs_ensure_gps_deactivation_on_time && service.gpsActive && service.logging && service.lastPositionWritten != null && Prefs.getGpsDeactivationAfter() > 0 && Prefs.getKmlTrigger() > 115) {
                // Second branch: while logging with GPS on, if no position has been written for
                // getGpsDeactivationAfter() seconds after the last written one, lastActivationTime
                // restarts and GPS is switched off.
                GregorianCalendar currentDateTime = new GregorianCalendar();
                GregorianCalendar maxEndTime = (GregorianCalendar) service.lastPositionWritten.clone();
                maxEndTime.add(GregorianCalendar.SECOND, Prefs.getGpsDeactivationAfter());//  Max interval time
                if (currentDateTime.after(maxEndTime)) {
                    DebugLog.showToast(service, "GPS_DEACTIVATE", "Position not written [to: " + Prefs.getGpsDeactivationAfter() + "] -> RealDeactivate", ToastMode.verbose);
                    if (service.eventLog != null)
                        service.eventLog.add(ToastMode.debug, "<b>Update: </b> Position not written  [to: " + Prefs.getGpsDeactivationAfter() + "] -> Deactivate GPS");
                    //reset the timer
                    service.lastActivationTime = new GregorianCalendar();
                    service.deactivateGps("ensure");
                    // gpsDeactivatedTime records when GPS was switched off here.
                    service.gpsDeactivatedTime = service.getCurrentTime();
                }
            } else if (Prefs.getGpsDeactivationAfter() > 0 && ((Prefs.prefs_ensure_gps_deactivation_on_time && service.logging) || !Prefs.prefs_ensure_gps_deactivation_on_time)) {
                // Third branch, for log intervals above 130: GPS goes off 2.5 s after it has run
                // for getGpsDeactivationAfter() seconds and comes back once the decoded interval
                // has passed. With interval 1060 and a setting of 20, it is off 22.5 s after start
                // and reactivated 60 s later.
                int corr = service.getLogInterval();
                if (corr > 130) {
                    // Requiring gpsDeactivatedTime to be null means this deactivation fires at
                    // most once until that field is cleared.
                    if (service.gpsStartedTime != null && service.gpsDeactivatedTime == null && (service.gpsStartedTime.getTime() + (Prefs.getGpsDeactivationAfter() * 1000) + 2500) < service.getCurrentTime().getTime()) {
                        long diff = (service.getCurrentTime().getTime() - (service.gpsStartedTime.getTime() + (Prefs.getGpsDeactivationAfter() * 1000) + 2500)) / 1000;
                        if (service.eventLog != null)
                            service.eventLog.add(ToastMode.debug, "<b>Update: </b> RealDeactivate [diff: " + diff + " over " + Prefs.getGpsDeactivationAfter() + "] -> Deactivate GPS");
                        DebugLog.showToast(service, "GPS_DEACTIVATE", "GPS_EVENT_STARTED + " + Prefs.getGpsDeactivationAfter() + " -> RealDeactivate", ToastMode.verbose);
                        service.deactivateGps("not used");
                        service.gpsDeactivatedTime = service.getCurrentTime();
                    }
                    if (service.gpsDeactivatedTime != null) {
                        int deactivationlength = corr;
                        if (deactivationlength > 100 && deactivationlength < 1000) {
                            deactivationlength = deactivationlength - 100;
                        }
                        if (deactivationlength > 1000) {
                            deactivationlength = deactivationlength - 1000;
                        }
                        if ((service.gpsDeactivatedTime.getTime() + (deactivationlength * 1000)) < service.getCurrentTime().getTime()) {
                            long diff = (service.getCurrentTime().getTime() - (service.gpsDeactivatedTime.getTime() + (deactivationlength * 1000))) / 1000;
                            if (service.eventLog != null)
                                service.eventLog.add(ToastMode.debug, "<b>Update: </b> ReActivate [diff: " + diff + " over " + Prefs.getGpsDeactivationAfter() + "] -> CheckActivateGPS");
                            DebugLog.showToast(service, "GPS_DEACTIVATE", "GPS_REACTIVATE + Interval " + deactivationlength + "s -> CheckActivateGPS", ToastMode.verbose);
                            service.checkActivateGps();
                        }
                    }
                }
            }
        }

        // Log the currently shown activity
        try {

            // Logs the top activity of the foreground task; any exception is swallowed so the rest
            // of the pass still runs.
            ActivityManager am = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
            // The first in the list of RunningTasks is always the foreground task.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (taskInfo.size() > 0) {
                ComponentName componentInfo = taskInfo.get(0).topActivity;

                DebugLog.logDebug("topActivity", "CURRENT Activity :: "
                        + taskInfo.get(0).topActivity.getClassName() + " :: "
                        + componentInfo.getPackageName());
            }

        } catch (Exception ee) {
        }

        service.updateNotification(false);
        service.updateWakeLock(false);
        // checkActivateOnce is a one-shot request: it is cleared before activateGps so it acts on
        // a single pass.
        if (service.checkActivateOnce) {
            service.checkActivateOnce = false;
            service.activateGps("check_activate_gps_once");
        }

        //interval until the next check, minus the time spent in this run
        long gpsCheckInterval = 10000;
        // The base delay is 10 s, or 5 s while GPS is active, minus this pass's elapsed
        // milliseconds and floored at 1 s; a 300 ms pass with GPS on gives 4700 ms. Bluetooth
        // support or a file provider forces 1 s.
        if (service.gpsActive) gpsCheckInterval = 5000;
        gpsCheckInterval = gpsCheckInterval - ((System.nanoTime() - l)/1000/1000);
        if (gpsCheckInterval < 1000) {
            gpsCheckInterval = 1000;
        }
        if (Prefs.prefs_bt_support) {
            gpsCheckInterval = 1000;
        }
        if (Prefs.prefs_file_provider > 0) {
            gpsCheckInterval = 1000;
        }

        // Idle exit requires no broadcast, no autolog, no keep-alive, a foreground counter of
        // zero, no active clients, no logging, an empty send queue and no live send worker.
        if (Prefs.prefs_exit_on_idle && !Prefs.prefs_broadcast && Prefs.prefs_autolog_mode == 0 && !AppConfig.keepServiceAlive && AppConfig.getForegroundCounter() == 0 &&
                GPSService.activeClients == 0 && !service.logging && service.sendQueue.peek() == null && ((service.sendThread == null || !service.sendThread.isAlive()))) {
            // The first idle pass only starts the countdown; a later pass more than 3 s after it
            // calls exitOnIdle, and any non-idle pass resets the countdown.
            if (service.idleSince == null) {
                //start idle counter
                service.idleSince = new GregorianCalendar();
                service.updateServiceState(true);
            } else {
                GregorianCalendar wnow = new GregorianCalendar();
                GregorianCalendar maxEndTime = (GregorianCalendar) service.idleSince.clone();
                maxEndTime.add(GregorianCalendar.SECOND, 3);
                if (wnow.after(maxEndTime)) {
                    //end activity due to idle
                    service.idleSince = null;
                    GPSService.idleExitTime = wnow;
                    service.exitOnIdle();
                } else {
                    service.updateServiceState(true);
                }
            }
        } else {
            //remove idle counter
            service.idleSince = null;
            service.updateServiceState(true);
        }

        //Command to reset AGPS
        if (AppConfig.forceAgpsReset) {
            // A forced AGPS reset turns GPS off, asks the gps provider to delete its aiding data,
            // turns GPS back on and shortens the next delay to 1 s.
            service.deactivateGps("ForceAGPSReset");
            service.locationManager.sendExtraCommand("gps", "delete_aiding_data", null);
            service.checkActivateGps();
            gpsCheckInterval = 1000;
        }

        // Rescheduling happens only while service.running is true, so clearing it ends the
        // periodic loop.
        if (service.running)
            service.handler.postDelayed(service.checkRunnable, gpsCheckInterval);

    }
}
