/*
 * Links a SatViewActivity to the GPS service. On connect it takes the service from the binder,
 * tells the service a client is bound and registers the activity's tag with GPSService. On
 * disconnect it removes that tag and clears the activity's reference, so activity.gpsService is
 * null whenever no connection is held.
 */
package com.torreza.race.logger.satview;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.torreza.DebugLog;
import com.torreza.race.logger.GPSService;
import com.torreza.race.logger.ServiceBinder;

final class SatViewServiceConnection
    implements ServiceConnection
{

    SatViewServiceConnection(SatViewActivity satviewactivity)
    {
        activity = satviewactivity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        // The cast requires the binder to be a ServiceBinder, or it throws; GPSService.onBind
        // below still runs when getService returns null.
        activity.gpsService = ((ServiceBinder)iBinder).getService();
        if(activity.gpsService != null)
        {
        	activity.gpsService.onClientBound();
        }
        DebugLog.logDebug("RadarActivity", "onServiceConnected");
        GPSService.onBind(activity.tag);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
    	GPSService.removeClient(activity.tag);
        activity.gpsService = null;
    }

    final SatViewActivity activity;
}
