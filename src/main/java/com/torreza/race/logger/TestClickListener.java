/*
 * Click handler that shows a "HI" toast under the tag TEST with ToastMode.debug, leaving whether
 * it is displayed to DebugLog's handling of that mode.
 */
package com.torreza.race.logger;

import android.view.View;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

final class TestClickListener implements View.OnClickListener {
    final GPS activity;

    TestClickListener(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void onClick(View v) {
        DebugLog.showToast(this.activity, "TEST", "HI", ToastMode.debug);
    }
}
