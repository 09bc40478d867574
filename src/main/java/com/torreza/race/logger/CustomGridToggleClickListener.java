/*
 * Toggles the main custom grid overlay from a button, unless the settings lock it.
 */
package com.torreza.race.logger;

import android.content.Intent;
import android.view.View;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

final class CustomGridToggleClickListener implements View.OnClickListener {
    final GPS activity;

    CustomGridToggleClickListener(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final void onClick(View v) {
        // A locked grid only shows a toast and leaves the preferences untouched.
        if (Prefs.prefs_lock_custom_grid_main) {
            DebugLog.showToast(this.activity, this.activity.logTag, "Main grid is locked in settings.", ToastMode.always);
            return;
        }
        // When the grid is not active yet, the show flag is saved and the activity relaunches from
        // its own intent; 65536 is Intent.FLAG_ACTIVITY_NO_ANIMATION, and the zero transitions
        // around finish and start also suppress animation.
        if (!Prefs.prefs_custom_grid_main_active) {
            Prefs.prefs_show_custom_grid_main = true;
            Prefs.savePreferences();
            Intent intent = this.activity.getIntent();
            this.activity.overridePendingTransition(0, 0);
            intent.addFlags(65536);
            this.activity.finish();
            this.activity.overridePendingTransition(0, 0);
            this.activity.startActivity(intent);
        }
        // This block still runs on the current instance after a relaunch. Visibility 0 is
        // View.VISIBLE and 8 is View.GONE, and the new state is saved on every click.
        if (this.activity.customGridMain != null && this.activity.customGridMain.gridView != null) {
            if (this.activity.customGridMain.gridView.getVisibility() != 0) {
                this.activity.customGridMain.gridView.setVisibility(0);
                Prefs.prefs_show_custom_grid_main = true;
            } else {
                this.activity.customGridMain.gridView.setVisibility(8);
                Prefs.prefs_show_custom_grid_main = false;
            }
            Prefs.savePreferences();
        }
    }
}
