package com.torreza.race.logger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects RemoteService to the GPS service. An action that waited for the connection runs then,
 * after which the service is unbound again.
 */
final class GPSServiceConnection implements ServiceConnection {
	final RemoteService remote;

	GPSServiceConnection(RemoteService remote) {
		this.remote = remote;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		remote.mBoundService = ((ServiceBinder) service).getService();
		if (remote.action != null && !remote.action.equals("")) {
			RemoteService.execAction(remote, remote.mBoundService, remote.action, remote.origin, remote.sender);
			remote.action = "";
			remote.unbindGPSService();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		remote.mBoundService = null;
	}
}
