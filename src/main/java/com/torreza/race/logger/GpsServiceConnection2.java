/*
 * Binds the activity to its logging service and, once bound, wires the service into the UI.
 * onServiceConnected first checks gps.hasResult, and until it is true it reposts itself through
 * DelayedServiceConnection with a growing delay, counting attempts in gps.mapMode. After that it
 * stores the service on gps and in AppConfig, applies the saved map preferences to up to three map
 * controllers, may show a storage error dialog, refreshes the status rows and schedules
 * gps.refreshTask. onServiceDisconnected clears gps.gpsService, so later code sees no bound
 * service.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.widget.ListView;

import com.torreza.DebugLog;
import com.torreza.race.errhandler.CrashReporter;

import org.mapsforge.core.model.LatLong;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Listens for service connect and disconnect events. While the activity is not ready yet,
 * onServiceConnected is retried with a growing delay, at most 15 times.
 *
 */
final class GpsServiceConnection2 implements ServiceConnection
{
    final GPS gps;

    GpsServiceConnection2(GPS ref)
    {
        gps = ref;
    }

    public final void onServiceConnected(final ComponentName name, final IBinder binder)
    {
        // Until the activity reports hasResult, the binder is not used; the same name and binder
        // go to a DelayedServiceConnection, which calls back into this method later.
        if (!gps.hasResult)
        {
            final Runnable delayed = new DelayedServiceConnection(this, name, binder);

            // gps.mapMode works as the attempt counter here. Once it exceeds 15, retrying stops,
            // the delay state is cleared, finishConnecting is called, and the method returns
            // without wiring the service into the UI.
            if (gps.mapMode > 15)
            {
                DebugLog.logError(gps.logTag + AppConfig.cycleSuffix, "reached max delay_cnt, delay_cnt is: " + gps.mapMode + " - " + System.identityHashCode(this));
                gps.clearDelayState();
                gps.finishConnecting();
            }
            else
            {
                DebugLog.logDebug(gps.logTag + AppConfig.cycleSuffix, "delaying onServiceConnected delay_cnt is: " + gps.mapMode + " - " + System.identityHashCode(this));
                // The delay grows linearly at 100 ms per attempt plus 1: a counter of 0 gives 1
                // ms, 3 gives 301 ms and 15 gives 1501 ms. The counter is incremented only after
                // the post.
                gps.uiHandler.postDelayed(delayed, (100 * gps.mapMode) + 1);
                gps.mapMode++;
            }
            return;
        }

        DebugLog.logDebug(gps.logTag + AppConfig.cycleSuffix, "onServiceConnected " + System.identityHashCode(this));
        GPSService.onBind(gps.logTag);

        // Hardware acceleration is detected by reflection: isHardwareAccelerated is looked up on
        // the ListView's class and invoked. A null or non-Boolean result leaves the flag false,
        // and any Exception or NoSuchMethodError also stores false, so the flag is written on
        // every path.
        try
        {
            boolean temp = false;
            final ListView lv = gps.getListView();
            Method mtd = lv.getClass().getMethod("isHardwareAccelerated");
            Object o = mtd.invoke(lv);
            if (o != null
                    && o instanceof Boolean)
            {
                temp = (Boolean) o;
            }
            AppConfig.hardwareAccelerated = temp;
        }
        catch (final Exception ignored) {AppConfig.hardwareAccelerated = false;}
        catch (final NoSuchMethodError ignored) {AppConfig.hardwareAccelerated = false;}

        // The binder must be a ServiceBinder, or the cast throws ClassCastException. The service
        // then receives the activity's live log view, the activity itself and its navigation
        // helper, and AppConfig keeps a reference to the same service.
        gps.gpsService = ((ServiceBinder)binder).service;
        gps.gpsService.uiLog.view = gps.liveLog;
        gps.gpsService.activityView = gps;
        gps.gpsService.navigationHelper = gps.navigationHelper;
        AppConfig.gpsService = gps.gpsService;

        // All map setup up to the orientation call runs only when the live log is enabled.
        if (gps.liveLogEnabled)
        {
            if (gps.mapController != null)
            {
                // Each preference is used as an ordinal into its enum, so a stored value outside
                // the enum's range throws ArrayIndexOutOfBoundsException. The same four
                // preferences feed every map controller.
                gps.mapController.trackMode = LogMode.values()[Prefs.prefs_map_Follow];
                gps.mapController.positionMode = FixSource.values()[Prefs.prefs_map_Bearing];
                gps.mapController.centerMode = UpdateMode.values()[Prefs.prefs_map_Tilt];
                gps.mapController.autoMode = AutoMode.values()[Prefs.prefs_map_Zoom];
                gps.mapController.setService(gps.gpsService, gps.customGridMain);
            }

            // The primary map manager is created only once; on a later rebind the existing one is
            // kept and its modes are not read again from preferences.
            if (gps.primaryMapManager == null)
            {
                gps.primaryMapManager = new MapController2();
                gps.primaryMapManager.init(gps.googleMap, gps.customGridMain, gps.gpsService, gps, R.id.map1);
                gps.primaryMapManager.register();
                gps.primaryMapManager.trackMode = LogMode.track;

                gps.primaryMapManager.trackMode = LogMode.values()[Prefs.prefs_map_Follow];
                gps.primaryMapManager.markerMode = FixSource.values()[Prefs.prefs_map_Bearing];
                gps.primaryMapManager.tiltMode = UpdateMode.values()[Prefs.prefs_map_Tilt];
                gps.primaryMapManager.zoomMode = AutoMode.values()[Prefs.prefs_map_Zoom];
            }

            gps.refreshMap();

            // Location layers are enabled only when minVersionCode is below 24 or the fine
            // location permission check returns 0, Android's granted value. Each googleMap call is
            // guarded on its own because the map may be absent. The built-in location button is
            // hidden and gps becomes the location source.
            if (AppConfig.minVersionCode < 24
                    || PermissionCompat.checkPermission(gps, android.Manifest.permission.ACCESS_FINE_LOCATION) == 0)
            {
                if (gps.googleMap != null)
                {gps.googleMap.setMyLocationEnabled(true);}

                if (gps.googleMap != null)
                {gps.googleMap.getUiSettings().setMyLocationButtonEnabled(false);}

                if (gps.googleMap != null)
                {gps.googleMap.setLocationSource(gps);}
            }

            // A saved default position is applied only when both latitude and longitude are
            // nonzero, so a point exactly on the equator or the prime meridian is skipped. The
            // same point and zoom go to both map managers, with no tilt and a manual fix source,
            // and to mapController.
            if ((AppConfig.defaultLat != 0.0)
                    && (AppConfig.defaultLon != 0.0))
            {
                DebugLog.logDebug("MapLoc", "R lat=" + AppConfig.defaultLat + " lng=" + AppConfig.defaultLon + " zoom=" + AppConfig.defaultZoom);

                final LatLong point = new LatLong(AppConfig.defaultLat, AppConfig.defaultLon);
                final float zoom = AppConfig.defaultZoom;

                final Location l;
                // The Location provider name is only a label; only latitude and longitude are set
                // on it.
                l = new Location("Custom");
                l.setLatitude(point.latitude);
                l.setLongitude(point.longitude);
                if (gps.primaryMapManager != null)
                {gps.primaryMapManager.moveCameraTo(l, false, FixSource.manual, 0f, zoom);}
                if (gps.secondaryMapManager != null)
                {gps.secondaryMapManager.moveCameraTo(l, false, FixSource.manual, 0f, zoom);}
                if (gps.mapController != null)
                {gps.mapController.setCenterAndZoom(point, zoom);}
            }

            // A savedMapType of -1 means nothing to restore. Values below 100 go straight to
            // Google Maps as the map type. Values from 100 up to just below MapType2.Mapnik's
            // value use map type 0 with the normal layout. Larger values switch to tile mode and
            // select the matching MapType2, but only when mapController exists. For example, 1
            // keeps Google type 1.
            if ((gps.googleMap != null)
                    && (AppConfig.savedMapType != -1))
            {
                if (AppConfig.savedMapType < 100)
                {
                    gps.googleMap.setMapType(AppConfig.savedMapType);
                    gps.switchMapType(MapType.NORMAL);
                    if (gps.mapController != null)
                    {gps.mapController.setMapType2(MapType2.None);}
                }
                else if (AppConfig.savedMapType < MapType2.Mapnik.getValue())
                {
                    gps.googleMap.setMapType(0);
                    gps.switchMapType(MapType.NORMAL);
                    if (gps.mapController != null)
                    {gps.mapController.setMapType2(MapType2.None);}
                }
                else if (gps.mapController != null)
                {
                    gps.googleMap.setMapType(0);
                    gps.switchMapType(MapType.TILE);
                    gps.mapController.setMapType2(MapType2.fromValue(AppConfig.savedMapType));
                }
            }

            // A value of exactly 100 also rebuilds the primary manager's OSM overlay: the current
            // zoom level is read first, the old overlay is removed, and a new one is added at that
            // zoom.
            if ((gps.googleMap != null)
                    && (AppConfig.savedMapType == 100)
                    && (gps.primaryMapManager != null))
            {
                final int cZoom = gps.primaryMapManager.zoomLevel;
                gps.primaryMapManager.removeOsmOverlay();
                gps.primaryMapManager.addOsmOverlay(cZoom);
            }

            gps.applyOrientation(AppConfig.lastOrientation);
        }

        // The second map is set up only when the custom grid is shown and its map exists. Like the
        // primary manager, it is created once and bound to map_cg and the custom grid, but its
        // location source is hudController instead of gps.
        if (Prefs.prefs_show_custom_grid
                && (gps.cgMap != null))
        {
            if (gps.secondaryMapManager == null)
            {
                gps.secondaryMapManager = new MapController2();
                gps.secondaryMapManager.init(gps.cgMap, gps.customGrid, gps.gpsService, gps, R.id.map_cg);
                gps.secondaryMapManager.register();
                gps.secondaryMapManager.trackMode = LogMode.track;

                gps.secondaryMapManager.trackMode = LogMode.values()[Prefs.prefs_map_Follow];
                gps.secondaryMapManager.markerMode = FixSource.values()[Prefs.prefs_map_Bearing];
                gps.secondaryMapManager.tiltMode = UpdateMode.values()[Prefs.prefs_map_Tilt];
                gps.secondaryMapManager.zoomMode = AutoMode.values()[Prefs.prefs_map_Zoom];
            }

            if ((gps.cgMap != null)
                    && (AppConfig.minVersionCode < 24
                    || PermissionCompat.checkPermission(gps, android.Manifest.permission.ACCESS_FINE_LOCATION) == 0))
            {gps.cgMap.setMyLocationEnabled(true);}

            if (gps.cgMap != null)
            {gps.cgMap.getUiSettings().setMyLocationButtonEnabled(false);}

            if (gps.cgMap != null)
            {gps.cgMap.setLocationSource(gps.hudController);}
        }

        // Prefs receives the base context and the service before the locale is applied.
        Prefs.setContext(gps.getBaseContext());
        Prefs.setGpsService(gps.gpsService);
        Prefs.applyLocale();

        // The storage error dialog appears only when AppConfig.hasNotes is set and minVersionCode
        // is below 24. A crash report tagged ShowStorageErrorDlg is built first; if that throws,
        // the error is logged and the dialog is still shown.
        if (AppConfig.hasNotes
                && (AppConfig.minVersionCode < 24))
        {
            DebugLog.logDebug(gps.logTag, "ShowStorageErrorDlg");
            DebugLog.logDebug(gps.logTag, "Support.SERVICE_STARTUP_ERROR: " + AppConfig.hasNotes);
            DebugLog.logDebug(gps.logTag, "Support.SERVICE_STARTUP_CAUSE: " + AppConfig.startupErrorCause);
            try
            {
                DebugLog.logDebug(gps.logTag, "Avl: " + AppConfig.getFreeMegabytes(Prefs.currentLogDir()));
                final CrashReporter reporter = new CrashReporter(gps);
                reporter.tag = "ShowStorageErrorDlg";
                reporter.message = AppConfig.errorMessage + " - " + AppConfig.errorDetail;
                reporter.filesDir = gps.getFilesDir().getPath();
                reporter.buildReport(Thread.currentThread(), null, true);
            }
            catch (final Exception e)
            {DebugLog.logError(gps.logTag, "Error while sending Exception");}

            // The path shown is the custom log directory if one is set, otherwise the resolved
            // storage directory, otherwise an empty string.
            String current = "";
            if ((Prefs.prefs_log_dir_new != null)
                    && (!Prefs.prefs_log_dir_new.equalsIgnoreCase("")))
            {current = Prefs.prefs_log_dir_new;}
            else
            {
                final File sd = Prefs.resolveStorageDir(false);
                if (sd != null)
                {current = sd.getPath();}
            }

            int fileCount;
            // listFiles returns null when the path is not a readable directory, and that counts as
            // zero files; so does an empty path or an exception.
            if (!current.equalsIgnoreCase(""))
            {
                try
                {
                    final File[] files = new File(current).listFiles();
                    if (files != null)
                    {fileCount = files.length;}
                    else
                    {fileCount = 0;}
                }
                catch (final Exception e)
                {
                    DebugLog.logErrorWithTrace(gps.logTag, "(new File(current)).listFiles() cause", e);
                    fileCount = 0;
                }
            }
            else
            {fileCount = 0;}

            String cause = "";
            // The raw startup cause is appended to the message only when debug logging is on.
            if (DebugLog.isDebugEnabled())
            {cause = "\n\n" + AppConfig.startupErrorCause;}

            final AlertDialog.Builder builder = new AlertDialog.Builder(gps);
            builder.setTitle(R.string.storage_not_available);
            builder.setMessage(gps.getString(R.string.storage_is_not_available_current_path_is_, current) + cause);
            // fileCount is never negative, so this test depends only on the SDK level. From API 19
            // on, the message is replaced by the storage restriction text, and the negative button
            // offers the internal directory instead of exiting.
            if ((fileCount >= 0)
                    && (Build.VERSION.SDK_INT >= 19))
            {
                builder.setMessage("This device prevents user-installed applications from writing to storage locations other than 'Main Storage'. This restriction was added by Google to Android 4.4 (and above) and affects all installed applications except preloaded applications provided by Google, the device manufacturer, and/or your cellular service provider.\n\nYou can still access your old log files by connecting your device to a computer."
                        + cause);
            }
            // Retry posts a restart; Change opens the log directory picker.
            builder.setPositiveButton(R.string.retry, new RetryClickListener2(gps));
            builder.setNeutralButton(R.string.change, new LogDirClickListener(gps));
            if ((fileCount >= 0)
                    && (Build.VERSION.SDK_INT >= 19))
            {builder.setNegativeButton("Use internal", new LogDirChoiceListener(gps));}
            else
            {builder.setNegativeButton(R.string.exit, new GpsActionClickListener(gps));}
            // Because of setCancelable(false), the back key does not cancel the dialog, so
            // RetryCancelListener runs only if the dialog is cancelled from code.
            // storageErrorShown records that the dialog was shown.
            builder.setOnCancelListener(new RetryCancelListener(gps));
            builder.setCancelable(false);
            builder.show();
            AppConfig.storageErrorShown = true;
        }

        DebugLog.logDebug(gps.logTag, "onServiceConnected");

        // refreshState is skipped when no service is stored. An onServiceConnected event is logged
        // only while the service reports that it has not started.
        if (gps.gpsService != null)
        {gps.gpsService.refreshState();}

        if ((gps.gpsService != null)
                && (!gps.gpsService.serviceStarted))
        {gps.gpsService.logEvent("onServiceConnected");}

        // From here on, gpsService is dereferenced without a check, so the binder must have
        // supplied a non-null service.
        gps.gpsService.updateTimer();

        // Before any fix, line2 gets an empty value; otherwise it shows the last fix date
        // formatted with dateFormatDmy. The cached line2 entry, by contrast, stores the service
        // start time.
        if (gps.gpsService.lastFixDate == null)
        {GPS.updateRowValue(gps, gps.lineRow, "line2", "", R.string.lbl_Started);}
        else
        {
            GPS.updateRowValue(gps, gps.lineRow, "line2",
                    AppConfig.dateFormatDmy.format(gps.gpsService.lastFixDate),
                    R.string.lbl_Started);
        }
        gps.cachedStatus.put("line2", AppConfig.dateFormatDmy.format(gps.gpsService.startedAt.getTime()));

        gps.eventListener.notifyDataSetChanged();

        gps.checkLicense(false);

        if (!Prefs.prefs_user.equals(""))
        {
            final boolean isScreenBig = AppConfig.useActionBarDefault;
        }

        gps.refreshMenuTitles();
        gps.altServiceBound = true;
        // Removing pending runs first leaves a single queued refreshTask, which starts 100 ms
        // later.
        gps.uiHandler.removeCallbacks(gps.refreshTask);
        gps.uiHandler.postDelayed(gps.refreshTask, 100L);

        AppRater.checkAndShowRating(gps);
    }

    public final void onServiceDisconnected(final ComponentName name)
    {
        DebugLog.logDebug(gps.logTag + AppConfig.cycleSuffix, "onServiceDisconnected " + System.identityHashCode(this));
        GPSService.onUnbind(gps.logTag);
        // Clearing the reference stops later UI code from using a service that is no longer bound.
        gps.gpsService = null;
    }
}
