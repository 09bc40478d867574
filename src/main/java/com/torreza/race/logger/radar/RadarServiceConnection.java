package com.torreza.race.logger.radar;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.torreza.DebugLog;
import com.torreza.race.logger.GPSService;
import com.torreza.race.logger.ServiceBinder;

final class RadarServiceConnection
    implements ServiceConnection
{

    RadarServiceConnection(RadarActivity radarActivity)
    {
        activity = radarActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        // The binder is cast to ServiceBinder, so this works only for the in-process GPS service.
        activity.gpsService = ((ServiceBinder)iBinder).getService();
        if(activity.gpsService != null)
        {
        	activity.gpsService.onClientBound();
        }
        DebugLog.logDebug("RadarActivity", "onServiceConnected");
        // Registers this activity's tag as a client. The same tag is removed on disconnect.
        GPSService.onBind(activity.logTag);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
    	GPSService.removeClient(activity.logTag);
        // Cleared so that no call reaches a service whose process has gone.
        activity.gpsService = null;
    }

    final RadarActivity activity;
}
