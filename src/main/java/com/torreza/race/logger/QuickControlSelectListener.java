/*
 * Saves the action picked in the QuickControl menu to the slot whose button was long-pressed. The
 * view that QuickControlLongClickListener left in contentView is compared by reference with
 * quickControlViews entries 1 through 8. The matching slot gets both the numeric id and its
 * resource entry name, then the preferences are saved and the activity refreshes its menu titles.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class QuickControlSelectListener implements DialogInterface.OnClickListener {
    final QuickControlLongClickListener parent;

    QuickControlSelectListener(QuickControlLongClickListener longClickListener) {
        this.parent = longClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        // `item` is used as a resource id, not a list position, and getResourceEntryName throws
        // Resources.NotFoundException for an id that is not a resource; for example, picking
        // SatelliteView stores R.string.SatelliteView and the name "SatelliteView".
        String qId = this.parent.activity.getResources().getResourceEntryName(item);
        // Matching is by identity, so only the exact view object in contentView counts. Index 0 of
        // quickControlViews is never checked here, and a view that matches no slot leaves every
        // slot unchanged.
        if (this.parent.activity.contentView == this.parent.activity.quickControlViews.get(1)) {
            Prefs.prefs_b1_id = item;
        }
        if (this.parent.activity.contentView == this.parent.activity.quickControlViews.get(2)) {
            Prefs.prefs_b2_id = item;
        }
        if (this.parent.activity.contentView == this.parent.activity.quickControlViews.get(3)) {
            Prefs.prefs_b3_id = item;
        }
        if (this.parent.activity.contentView == this.parent.activity.quickControlViews.get(4)) {
            Prefs.prefs_b4_id = item;
        }
        if (this.parent.activity.contentView == this.parent.activity.quickControlViews.get(5)) {
            Prefs.prefs_b5_id = item;
        }
        if (this.parent.activity.contentView == this.parent.activity.quickControlViews.get(6)) {
            Prefs.prefs_b6_id = item;
        }
        if (this.parent.activity.contentView == this.parent.activity.quickControlViews.get(7)) {
            Prefs.prefs_b7_id = item;
        }
        if (this.parent.activity.contentView == this.parent.activity.quickControlViews.get(8)) {
            Prefs.prefs_b8_id = item;
        }
        // A second pass writes the entry name to the same slot chosen above, so the id and name
        // stay paired.
        if (this.parent.activity.contentView == this.parent.activity.quickControlViews.get(1)) {
            Prefs.prefs_b1_id_str = qId;
        }
        if (this.parent.activity.contentView == this.parent.activity.quickControlViews.get(2)) {
            Prefs.prefs_b2_id_str = qId;
        }
        if (this.parent.activity.contentView == this.parent.activity.quickControlViews.get(3)) {
            Prefs.prefs_b3_id_str = qId;
        }
        if (this.parent.activity.contentView == this.parent.activity.quickControlViews.get(4)) {
            Prefs.prefs_b4_id_str = qId;
        }
        if (this.parent.activity.contentView == this.parent.activity.quickControlViews.get(5)) {
            Prefs.prefs_b5_id_str = qId;
        }
        if (this.parent.activity.contentView == this.parent.activity.quickControlViews.get(6)) {
            Prefs.prefs_b6_id_str = qId;
        }
        if (this.parent.activity.contentView == this.parent.activity.quickControlViews.get(7)) {
            Prefs.prefs_b7_id_str = qId;
        }
        if (this.parent.activity.contentView == this.parent.activity.quickControlViews.get(8)) {
            Prefs.prefs_b8_id_str = qId;
        }
        // Saving and refreshing happen even when no slot matched.
        Prefs.savePreferences();
        // onItemClick receives contentView2, not the long-pressed view.
        this.parent.activity.onItemClick(this.parent.activity.contentView2);
        this.parent.activity.refreshMenuTitles();
    }
}
