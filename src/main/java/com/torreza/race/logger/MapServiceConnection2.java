/*
 * Wires the map viewer to the bound GPS service. On connect it stores the service, registers the
 * viewer and reads the track path, a pending position and a map mode. It then clears the
 * loaded-track statistics and loads the named track file unless the path is live. Finally it draws
 * the track, applies the map mode and posts the update task after 100 ms. On disconnect it drops
 * the service reference.
 */
package com.torreza.race.logger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.torreza.DebugLog;

final class MapServiceConnection2 implements ServiceConnection {
    final MapViewerOfflineNew mapViewer;

    MapServiceConnection2(MapViewerOfflineNew viewer) {
        mapViewer = viewer;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        mapViewer.gpsService = ((ServiceBinder) ibinder).service;
        mapViewer.gpsService.activeViewer = mapViewer;
        Bundle bundle = mapViewer.getIntent().getExtras();
        // A non-null savedState means the activity was recreated. In that case the track path
        // comes from savedState, while the position and map mode still come from the intent
        // extras.
        if (mapViewer.savedState == null) {
            if (bundle != null) {
                mapViewer.kmlPath = (String) bundle.get("KMLPath");
                if (bundle.containsKey("Lat")) {
                    mapViewer.pendingLat = bundle.getDouble("Lat");
                    mapViewer.pendingLon = bundle.getDouble("Lon");
                }
                if (bundle.containsKey("newMapMode")) {
                    mapViewer.setMapMode(bundle.getInt("newMapMode"));
                }
            }
        } else {
            mapViewer.kmlPath = (String) mapViewer.savedState.get("KMLPath");
            if (bundle != null && bundle.containsKey("Lat")) {
                mapViewer.pendingLat = bundle.getDouble("Lat");
                mapViewer.pendingLon = bundle.getDouble("Lon");
            }
            if (bundle != null && bundle.containsKey("newMapMode")) {
                int mapMode = bundle.getInt("newMapMode");
                mapViewer.setMapMode(mapMode);
            }
        }
        if (mapViewer.gpsService != null)
            mapViewer.gpsService.attachViewer(false, mapViewer);
        if (mapViewer.gpsService != null)
            mapViewer.gpsService.refreshState();
        // Loaded-track statistics are zeroed before loading, so a live session or a failed load
        // does not show the figures of an earlier file.
        mapViewer.gpsService.loadedTitle = "";
        mapViewer.gpsService.loadedDuration = "";
        mapViewer.gpsService.loadedLength = 0.0D;
        mapViewer.gpsService.loadedSpeed = 0.0D;
        mapViewer.gpsService.loadedSize = 0L;
        mapViewer.gpsService.loadedFirstLogSize = 0L;
        mapViewer.gpsService.loadedSecondLogSize = 0L;
        mapViewer.trackLine = null;
        // A missing path falls back to the live marker, so kmlPath is not null from here on.
        if (mapViewer.kmlPath == null)
            mapViewer.kmlPath = "live";
        if (mapViewer.kmlPath.equals("live")) {
            mapViewer.liveMode = true;
        } else {
            try {
                mapViewer.gpsService.loadTrackFile(mapViewer.kmlPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mapViewer.showActivePanel();
        mapViewer.loadTrack();
        if (mapViewer.gpsService != null)
            mapViewer.applyMapMode();
        mapViewer.needsResize = true;
        DebugLog.logDebug(mapViewer.logTag, "onServiceConnected");
        GPSService.onBind(mapViewer.logTag);
        // The update tasks check runnablePending, so it is set before the first one is posted.
        mapViewer.runnablePending = true;
        mapViewer.handler.postDelayed(mapViewer.compassUpdateTask, 100L);
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        GPSService.onUnbind(mapViewer.logTag);
        mapViewer.gpsService = null;
    }
}
