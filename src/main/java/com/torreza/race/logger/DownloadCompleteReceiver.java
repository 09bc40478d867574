/*
 * Reacts to download-manager completion broadcasts only for IDs registered in
 * AutoStart.pendingDownloads. It shows a toast, launches the GPS activity class as a new task
 * carrying the finished map file, and removes the entry.
 */
package com.torreza.race.logger;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torreza.DebugLog;

final class DownloadCompleteReceiver extends BroadcastReceiver {
    final GPSService service;

    DownloadCompleteReceiver(GPSService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, which matches only if that key was registered; all other
        // downloads are ignored.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (AutoStart.pendingDownloads.containsKey(downloadId)) {
            DebugLog.showToast(service, GPSService.logTag, "Download finished: " + AutoStart.pendingDownloads.get(downloadId));
            Intent startActivityIntent = new Intent(service, GPS.class);
            startActivityIntent.setAction(Intent.ACTION_MAIN);
            startActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityIntent.putExtra("Action", "DownloadComplete");
            startActivityIntent.putExtra("MapFile", AutoStart.pendingDownloads.get(downloadId));
            // The map name is copied into the intent before the entry is removed, because a get
            // after remove would return null.
            AutoStart.pendingDownloads.remove(downloadId);
            service.getApplicationContext().startActivity(startActivityIntent);
        }
    }
}
