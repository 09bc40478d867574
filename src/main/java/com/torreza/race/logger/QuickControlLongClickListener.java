/*
 * Lets the user assign an action to a QuickControl button by long-pressing it. When customizing is
 * enabled in the preferences, it fills an icon menu with the built-in actions the trial state
 * allows, then the fixed satellite, trigger and category actions, then each entry of the
 * activity's action list, and shows the menu as a dialog. The pressed view goes into contentView
 * so QuickControlSelectListener can tell which slot the choice belongs to.
 */
package com.torreza.race.logger;

import android.view.View;

import com.torreza.DebugLog;

final class QuickControlLongClickListener implements View.OnLongClickListener {
    final GPS activity;

    QuickControlLongClickListener(GPS gps) {
        this.activity = gps;
    }

    @Override
    public final boolean onLongClick(View v) {
        // Both branches return true, so the long press is consumed whether or not the menu opens.
        if (Prefs.prefs_quickcontrol_user) {
            IconMenuAdapter adapter = new IconMenuAdapter(this.activity);
            adapter.setItemClickListener(new QuickControlSelectListener(this));
            // While the trial has not expired, Background, Broadcast and RemoteCFG are offered;
            // after it expires, only Broadcast is offered, and only if the broadcast permission is
            // held.
            if (!AppConfig.isTrialExpired()) {
                adapter.addItemWithTitleRes(Integer.valueOf(R.string.Background), Integer.valueOf(this.activity.getActionIcon(R.string.Background)), Integer.valueOf(R.string.Background));
                adapter.addItemWithTitleRes(Integer.valueOf(R.string.Broadcast), Integer.valueOf(this.activity.getActionIcon(R.string.Broadcast)), Integer.valueOf(R.string.Broadcast));
                adapter.addItemWithTitleRes(Integer.valueOf(R.string.RemoteCFG), Integer.valueOf(this.activity.getActionIcon(R.string.RemoteCFG)), Integer.valueOf(R.string.RemoteCFG));
            } else if (AppConfig.hasPermission(this.activity, "com.torreza.ultra.gps.broadcast")) {
                adapter.addItemWithTitleRes(Integer.valueOf(R.string.Broadcast), Integer.valueOf(this.activity.getActionIcon(R.string.Broadcast)), Integer.valueOf(R.string.Broadcast));
            }
            adapter.addItemWithTitleRes(Integer.valueOf(R.string.SatelliteView), Integer.valueOf(this.activity.getActionIcon(R.string.SatelliteView)), Integer.valueOf(R.string.SatelliteView));
            adapter.addItemWithTitleRes(Integer.valueOf(R.string.ChangeTrigger), Integer.valueOf(this.activity.getActionIcon(R.string.ChangeTrigger)), Integer.valueOf(R.string.ChangeTrigger));
            adapter.addItemWithTitleRes(Integer.valueOf(R.string.ChangeCategory), Integer.valueOf(this.activity.getActionIcon(R.string.ChangeCategory)), Integer.valueOf(R.string.ChangeCategory));
            // Each entry uses its extra value as both title resource and id; an entry that throws
            // is skipped silently, so one bad item does not stop the menu.
            for (MenuItem2 item : this.activity.actionList.items) {
                try {
                    adapter.addItemWithTitleRes(Integer.valueOf(item.getExtra()), Integer.valueOf(item.getIcon()), Integer.valueOf(item.getExtra()));
                } catch (Exception e) {
                }
            }
            // Set before the dialog opens, because the selection handler reads it.
            this.activity.contentView = v;
            Integer.valueOf(R.id.text1);
            adapter.showDialog("Set QuickControl action");
        } else {
            DebugLog.showToast(this.activity, this.activity.logTag, "Customizing QuickControl can be enabled in settings. Layout, Units / User QuickControl");
        }
        return true;
    }
}
