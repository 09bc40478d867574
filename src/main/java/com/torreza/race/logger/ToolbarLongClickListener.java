/*
 * Handles toolbar long presses: only the rotate action reacts, stepping iconRotation through 0 to
 * 7 and refreshing the toolbar. Every long press is consumed by returning true.
 */
package com.torreza.race.logger;

import android.view.View;

final class ToolbarLongClickListener implements View.OnLongClickListener {
    final GPSService service;
    final int action;

    ToolbarLongClickListener(GPSService service, int action) {
        this.service = service;
        this.action = action;
    }

    @Override
    public boolean onLongClick(View v) {
        // Start Log has no long press action
        if (action != R.string.StartLog) {
            // Rotate Icons
            if (action == R.string.Rotate) {
                service.iconRotation++;
                // Wraps after 7: a value of 7 steps to 8 and is reset to 0.
                if (service.iconRotation > 7)
                    service.iconRotation = 0;
                service.refreshToolbar();
            }
        }
        return true;
    }
}
