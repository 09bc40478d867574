/*
 * Runnable posted by GpsServiceConnection2 while the activity is not ready yet; it logs the
 * current retry counter and calls onServiceConnected again with the same component name and
 * binder, and that call may post another instance.
 */
package com.torreza.race.logger;

import android.content.ComponentName;
import android.os.IBinder;

import com.torreza.DebugLog;

final class DelayedServiceConnection implements Runnable
{
    final GpsServiceConnection2 connection;
    final ComponentName name;
    final IBinder binder;

    DelayedServiceConnection(final GpsServiceConnection2 connection_,
                             final ComponentName name_, final IBinder binder_)
    {
        connection = connection_;
        name = name_;
        binder = binder_;
    }

    public final void run()
    {
        DebugLog.logDebug(connection.gps.logTag + AppConfig.cycleSuffix, "max delay_cnt: " + connection.gps.mapMode + " - " + System.identityHashCode(this));
        connection.onServiceConnected(name, binder);
    }
}
