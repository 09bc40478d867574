/*
 * Links FileSelect to the GPS service and builds the file list screen once the service connects.
 * On connect it stores the service, resumes its updates, fills the list data, gives each of the
 * three section adapters a view binder, sets the combined adapter, then starts the periodic
 * refresh. On disconnect it clears the reference, so code that reads fileSelect.gpsService must
 * expect null afterwards.
 */
package com.torreza.race.logger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.torreza.DebugLog;

final class GpsServiceConnection implements ServiceConnection {
	final FileSelect fileSelect;

	GpsServiceConnection(FileSelect fileSelect0) {
		fileSelect = fileSelect0;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		fileSelect.gpsService = ((ServiceBinder)service).service;
		if (fileSelect.gpsService != null) {
			fileSelect.gpsService.resumeUpdates();
		}
		if (fileSelect.gpsService != null) {
			fileSelect.gpsService.refreshState();
		}
		DebugLog.logDebug(FileSelect.LOG_TAG, "onServiceConnected");
		GPSService.onBind(FileSelect.LOG_TAG);
		// populateList runs before the sections are added, so each adapter already holds its rows
		// when it is attached.
		fileSelect.populateList();
		fileSelect.liveAdapter.setViewBinder(new FileListViewBinder(fileSelect));
		fileSelect.listAdapter.addSection(fileSelect.getString(R.string.Current), fileSelect.liveAdapter);
		fileSelect.dirAdapter.setViewBinder(new FileListViewBinder(fileSelect));
		fileSelect.listAdapter.addSection(fileSelect.getString(R.string.Folders), fileSelect.dirAdapter);
		fileSelect.trackAdapter.setViewBinder(new FileListViewBinder(fileSelect));
		fileSelect.listAdapter.addSection( fileSelect.getString(R.string.SavedTracks), fileSelect.trackAdapter);		
		fileSelect.setListAdapter(fileSelect.listAdapter);
		// Turns refreshing on and schedules the first refresh 100 ms later on the handler.
		fileSelect.refreshing = true;
		fileSelect.handler.postDelayed(fileSelect.refreshRunnable, 100L);
	}

	public final void onServiceDisconnected(ComponentName name) {
		GPSService.onUnbind(FileSelect.LOG_TAG);
		fileSelect.gpsService = null;
	}
}
