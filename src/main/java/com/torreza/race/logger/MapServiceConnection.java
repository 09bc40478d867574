/*
 * Wires the map viewer to the bound GPS service and starts its display. On connect, it links
 * viewer and service both ways and takes the track path, an optional target position and a map
 * mode from the launching intent or saved state. It then resets the live figures, loads the track
 * or enters live mode, and builds the map and overlays. Finally it flags the pending layout for
 * MapSetupRunnable and starts the once-a-second InfoPanelUpdater loop. On disconnect, the viewer's
 * service reference is cleared.
 */
package com.torreza.race.logger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.torreza.DebugLog;

final class MapServiceConnection implements ServiceConnection {
            
	final MapViewer mapViewer;
	
	MapServiceConnection(MapViewer mapviewer) {
		this.mapViewer = mapviewer;
	}
	
	@Override
    public final void onServiceConnected(ComponentName name, IBinder iService) {
        
        mapViewer.service = ((ServiceBinder)iService).service;

        mapViewer.service.mapViewer = mapViewer;
    	Bundle mapCallerIntentBundle = mapViewer.getIntent().getExtras();
        // On a fresh start the track path comes from the intent; after a restore it comes from
        // saved state, while the target and map mode are still read from the intent.
        if (mapViewer.savedState == null) {
	        
	        if (mapCallerIntentBundle != null) {
	        	
	    		mapViewer.kmlPath = (String)mapCallerIntentBundle.get("KMLPath");
	    		
	    		//if we have a location
	    		if (mapCallerIntentBundle.containsKey("Lat")) {
	    			mapViewer.targetLatitude = mapCallerIntentBundle.getDouble("Lat");
	    			// Only Lat is checked; if Lon is missing, getDouble gives 0.0, and
	    			// MapSetupRunnable then treats the target as absent.
	    			mapViewer.targetLongitude = mapCallerIntentBundle.getDouble("Lon");
	    		}
	    		if (mapCallerIntentBundle.containsKey("newMapMode")) {
	    			mapViewer.setMapMode(mapCallerIntentBundle.getInt("newMapMode"));
	    		}
	    	}
        } else {
        	mapViewer.kmlPath = (String)mapViewer.savedState.get("KMLPath");
            
        	if (mapCallerIntentBundle != null) {
	    		//if we have a location
	    		if (mapCallerIntentBundle.containsKey("Lat")) {
	    			mapViewer.targetLatitude = mapCallerIntentBundle.getDouble("Lat");
	    			mapViewer.targetLongitude = mapCallerIntentBundle.getDouble("Lon");
	    		}
	    		if (mapCallerIntentBundle.containsKey("newMapMode")) {
	    			mapViewer.setMapMode(mapCallerIntentBundle.getInt("newMapMode"));
	    		}
        	}
        	
        }
        
        if (mapViewer.service != null)
        	mapViewer.service.attachMapViewer(false, mapViewer);
        
        if (mapViewer.service != null)
        	mapViewer.service.checkActivateGps();
        
        
        
    	mapViewer.service.liveStatus = "";
		mapViewer.service.liveName = "";
    	mapViewer.service.liveDistance = 0.0;
    	mapViewer.service.liveSpeed = 0.0;
					    		
    	mapViewer.service.liveTime = 0;
    	mapViewer.service.liveMovingTime = 0;
		mapViewer.service.liveTotalTime = 0;
		
		
		// No path means live mode; any other path is read as a track file, and a read failure is
		// printed and otherwise ignored.
		if (mapViewer.kmlPath == null) {
			mapViewer.kmlPath = "live";
		}
		if (mapViewer.kmlPath.equals("live"))  {
			mapViewer.isLive = true;
		} else {
			try {
			mapViewer.service.readTrack(mapViewer.kmlPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
        mapViewer.initMapView();
        
        if (mapViewer.service != null)
        	mapViewer.showOverlays();
        
		mapViewer.layoutPending = true;
		
		 DebugLog.logDebug(mapViewer.tag, "onServiceConnected");
		
		GPSService.onBind(mapViewer.tag);
		mapViewer.updatesRunning = true;
		mapViewer.handler.postDelayed(mapViewer.infoUpdater, 100);
    }
    
    public final void onServiceDisconnected(ComponentName name) {
        GPSService.onUnbind(mapViewer.tag);
        mapViewer.service = null;
    }
	
}
