/*
 * Handles toolbar taps, with each listener bound to one string resource id as its action. The
 * start, pause, mark and more-menu actions each send an intent with a fixed action string to
 * RemoteService through AppConfig.startServiceSafely, logging any exception instead of throwing
 * it. The rotate action flips iconsRotated and refreshes the toolbar. An id that matches none of
 * these does nothing.
 */
package com.torreza.race.logger;

import android.content.Intent;
import android.view.View;

import com.torreza.DebugLog;

final class ToolbarClickListener implements View.OnClickListener {
    final GPSService service;
    /**
     * Holds an R.string id, used only to choose the branch in onClick.
     */
    final int action;

    ToolbarClickListener(GPSService service, int action) {
        this.service = service;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // Start Log
        if (action == R.string.StartLog) {
            // The intent names the service class explicitly, and only the action string differs
            // between the four service-starting branches.
            Intent i = new Intent();
            i.setClassName("com.torreza.race.logger", "com.torreza.race.logger.RemoteService");
            i.setAction("StartDlgStop_Toggle");
            // Each branch logs failures under its own message, so a failed start leaves the tap
            // with no effect beyond the log entry.
            try {
                AppConfig.startServiceSafely(service, i);
            } catch (Exception e) {
                DebugLog.logErrorWithTrace(GPSService.TAG, "Start Exception StartLog", e);
            }
            // Pause Log
        } else if (action == R.string.PauseLog) {
            Intent i = new Intent();
            i.setClassName("com.torreza.race.logger", "com.torreza.race.logger.RemoteService");
            i.setAction("PauseResume_Toggle");
            try {
                AppConfig.startServiceSafely(service, i);
            } catch (Exception e) {
                DebugLog.logErrorWithTrace(GPSService.TAG, "Start Exception PauseResume", e);
            }
            // Mark
        } else if (action == R.string.Mark) {
            Intent i = new Intent();
            i.setClassName("com.torreza.race.logger", "com.torreza.race.logger.RemoteService");
            i.setAction("MarkPOIDlg");
            try {
                AppConfig.startServiceSafely(service, i);
            } catch (Exception e) {
                DebugLog.logErrorWithTrace(GPSService.TAG, "Start Exception Mark", e);
            }
            // More Menu
        } else if (action == R.string.MoreMenu) {
            Intent i = new Intent();
            i.setClassName("com.torreza.race.logger", "com.torreza.race.logger.RemoteService");
            i.setAction("MoreMenu");
            try {
                AppConfig.startServiceSafely(service, i);
            } catch (Exception e) {
                DebugLog.logErrorWithTrace(GPSService.TAG, "Start Exception More", e);
            }
            // Rotate Base Icons
        } else if (action == R.string.Rotate) {
            // A short press only toggles the flag. The rotation step is changed by a long press in
            // ToolbarLongClickListener.
            service.iconsRotated = !service.iconsRotated;
            service.refreshToolbar();
        }
    }
}
