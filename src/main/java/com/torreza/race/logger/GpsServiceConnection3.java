/*
 * Connects MapViewerV2 to the bound GPSService and prepares the map once the service is available.
 * On connect it stores the service in the viewer and takes the track path, pending coordinates and
 * map mode from saved state, or failing that from the launch intent's extras. A data URI path can
 * override the track path. It then resets the service's trip counters, loads the track file unless
 * the path is "live", and gets the Google map either at once or through MapReadyCallback. In both
 * cases initMap runs only after service and map are set. On disconnect it clears the viewer's
 * service reference.
 */
package com.torreza.race.logger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.torreza.DebugLog;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.Iterator;

final class GpsServiceConnection3
    implements ServiceConnection
{
    final MapViewerV2 mapViewer;

    GpsServiceConnection3(MapViewerV2 mapviewerv2)
    {
        mapViewer = mapviewerv2;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        DebugLog.logDebug(mapViewer.logTag + AppConfig.cycleSuffix, "onServiceConnected");
        GPSService.onBind(mapViewer.logTag);
        // The binder is cast to this app's ServiceBinder, so a binder of another type throws
        // ClassCastException. The service also gets a back reference to the viewer.
        mapViewer.gpsService = ((ServiceBinder)ibinder).service;
        mapViewer.gpsService.boundActivity = mapViewer;
        try
        {
            DebugLog.logDebug(mapViewer.logTag, "Extras: START");
            Bundle bundle = mapViewer.getIntent().getExtras();
            // Saved instance state takes priority over the intent, so after a restart the viewer
            // restores its own values instead of rereading the launch extras.
            if (mapViewer.savedState == null)
            {
                DebugLog.logDebug(mapViewer.logTag, "loc_savedInstanceState: NULL");
                if (bundle != null)
                {
                    mapViewer.kmlPath = (String)bundle.get("KMLPath");
                    // Lon is read only when Lat is present. A bundle with Lat but no Lon gives
                    // getDouble's default of 0.0 for longitude.
                    if (bundle.containsKey("Lat"))
                    {
                        mapViewer.pendingLatCache = bundle.getDouble("Lat");
                        mapViewer.pendingLonCache = bundle.getDouble("Lon");
                    }
                    if (bundle.containsKey("newMapMode"))
                        mapViewer.pendingMode = bundle.getInt("newMapMode");
                    String key;
                    Object value;
                    // The log call sits in the for-update clause, so it runs after the body has
                    // read each key and value. A null value would throw at toString, and the catch
                    // below stops the loop.
                    for (Iterator iterator = bundle.keySet().iterator(); iterator.hasNext(); DebugLog.logDebug(mapViewer.logTag, (new StringBuilder()).append("Extras: ").append(String.format("%s %s (%s)", new Object[]{
        key, value.toString(), value.getClass().getName()
    })).toString()))
                    {
                        key = (String)iterator.next();
                        value = bundle.get(key);
                    }

                } else
                {
                    DebugLog.logDebug(mapViewer.logTag, "Extras: NULL");
                }
            } else
            {
                DebugLog.logDebug(mapViewer.logTag, "loc_savedInstanceState: NOT NULL");
                mapViewer.kmlPath = (String)mapViewer.savedState.get("KMLPath");
                if (mapViewer.savedState.containsKey("Lat"))
                {
                    mapViewer.pendingLatCache = mapViewer.savedState.getDouble("Lat");
                    mapViewer.pendingLonCache = mapViewer.savedState.getDouble("Lon");
                }
                if (mapViewer.savedState.containsKey("newMapMode"))
                    mapViewer.pendingMode = mapViewer.savedState.getInt("newMapMode");
            }
            DebugLog.logDebug(mapViewer.logTag, "Extras: END");
        }
        catch(Exception exception)
        {
            DebugLog.logErrorWithTrace(mapViewer.logTag, "getExtras", exception);
        }
        try
        {
            // Runs after the extras and saved state, so a path from the intent's data URI replaces
            // any KMLPath found above.
            android.net.Uri uri = mapViewer.getIntent().getData();
            if (uri != null)
            {
                String path = uri.getPath();
                if (path != null)
                {
                    mapViewer.kmlPath = path;
                    DebugLog.showToast(mapViewer, mapViewer.logTag, "Path: " + mapViewer.kmlPath);
                }
            }
        }
        catch(Exception exception)
        {
            DebugLog.logErrorWithTrace(mapViewer.logTag, "getPath", exception);
        }
        // The trip totals and status lines on the service are zeroed on every connect, before any
        // track is read.
        mapViewer.gpsService.statusLine1 = "";
        mapViewer.gpsService.statusLine2 = "";
        mapViewer.gpsService.totalDistance = 0.0D;
        mapViewer.gpsService.maxSpeed = 0.0D;
        mapViewer.gpsService.startTime = 0L;
        mapViewer.gpsService.endTime = 0L;
        mapViewer.gpsService.elapsedTime = 0L;
        // With no path from any source the viewer is in live mode; the "live" marker skips reading
        // a file.
        if (mapViewer.kmlPath == null)
            mapViewer.kmlPath = "live";
        if (!mapViewer.kmlPath.equals("live"))
            try
            {
                // A failed read is only printed, and map setup goes on regardless.
                mapViewer.gpsService.readTrack(mapViewer.kmlPath);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        // A map kept from an earlier connection is reused, going straight to initMap.
        if (mapViewer.googleMap == null)
        {
            // In async mode initMap runs later from MapReadyCallback, so this method returns
            // without calling it.
            if (AppConfig.useAsyncMap)
            {
                ((SupportMapFragment)mapViewer.getSupportFragmentManager().findFragmentById(R.id.map1)).getMapAsync(new MapReadyCallback(this));
                return;
            }
            // Synchronous path: the map comes back at once, and initMap below runs in this same
            // call.
            mapViewer.googleMap = ((SupportMapFragment)mapViewer.getSupportFragmentManager().findFragmentById(R.id.map1)).getMap();
        }
        mapViewer.initMap();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the service reference is dropped; the map and the values read on connect stay in
        // the viewer.
        DebugLog.logDebug(mapViewer.logTag + AppConfig.cycleSuffix, "onServiceDisconnected");
        GPSService.onUnbind(mapViewer.logTag);
        mapViewer.gpsService = null;
    }
}
