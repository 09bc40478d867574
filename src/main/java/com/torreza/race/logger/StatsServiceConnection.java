/*
 * Completes CatStats_obsolete setup when the GPS service binds. It stores, prepares and refreshes
 * the service, registers the log tag as a client, reloads tracks, wires the list adapter and
 * schedules the refresh task. On disconnect the client is removed and gpsService is cleared.
 */
package com.torreza.race.logger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.torreza.DebugLog;

final class StatsServiceConnection implements ServiceConnection {
  final CatStats_obsolete stats;
  StatsServiceConnection(CatStats_obsolete stats) {
    this.stats = stats;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder service) {
    // The binder must be a ServiceBinder; any other type throws ClassCastException.
    stats.gpsService = ((ServiceBinder) service).service;
    if (stats.gpsService != null) stats.gpsService.prepare();
    if (stats.gpsService != null) stats.gpsService.refreshState();

    DebugLog.logDebug(stats.logTag, "onServiceConnected");

    GPSService.onBind(stats.logTag);

    stats.reloadTracks();

    // Binder and section are attached before setListAdapter so the first display already uses
    // them.
    stats.adapter.setViewBinder(new StatsRowBinder(stats));
    stats.trackAdapter.addSection(stats.getString(R.string.SavedTracks), stats.adapter);

    stats.setListAdapter(stats.trackAdapter);

    // sendPending is raised before refreshTask is first posted to the activity's handler 100 ms
    // later.
    stats.sendPending = true;
    stats.handler.postDelayed(stats.refreshTask, 100);
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) {
    GPSService.removeClient(stats.logTag);
    stats.gpsService = null;
  }
}
