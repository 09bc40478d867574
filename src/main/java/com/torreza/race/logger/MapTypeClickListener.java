/*
 * Handles a choice in the map menu: it saves the chosen map id as a preference, then either lets
 * the dialog's listener switch maps in place or hands the choice back through an intent. Ids form
 * groups of ten (0-9, 10-19, 20-29), and a choice stays in place only if it is in the current
 * map's group and a listener is set.
 */
package com.torreza.race.logger;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

final class MapTypeClickListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final Class targetClass;
    final String kmlPath;
    final int mapType;
    final ThemeDialog owner;
    final boolean fromActivity;

    MapTypeClickListener(ThemeDialog owner, int mapType, Activity activity, Class targetClass, String kmlPath, boolean fromActivity) {
        this.owner = owner;
        this.mapType = mapType;
        this.activity = activity;
        this.targetClass = targetClass;
        this.kmlPath = kmlPath;
        this.fromActivity = fromActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // which is a menu item id, not a row, because IconMenuClickListener converts it; current
        // 12 and chosen 14 share the 10-19 group, while current 12 and chosen 20 do not.
        boolean newMapSelectionIsSameGroup = ((which >= 0 && mapType >= 0) && which < 10 && mapType < 10);

        newMapSelectionIsSameGroup = ((which >= 10 && mapType >= 10) && which < 20 && mapType < 20) || newMapSelectionIsSameGroup;
        newMapSelectionIsSameGroup = ((which >= 20 && mapType >= 20) && which < 30 && mapType < 30) || newMapSelectionIsSameGroup;

        Prefs.prefs_map = which;

        Prefs.savePreferences();

        if (!(owner.itemClickListener == null) && newMapSelectionIsSameGroup) {
            if (!(owner.itemClickListener == null)) {
                owner.itemClickListener.onClick(null, which);
            }
        } else {
            // Different map group or no listener: hand the selection back through an intent
            final Intent cMap = new Intent(activity, targetClass);

            Bundle bundle = new Bundle();
            bundle.putString("KMLPath", kmlPath);
            bundle.putInt("newMapMode", which);
            bundle.putBoolean("forceMapActivity", true);
            cMap.putExtras(bundle);

            // From the GPS activity the result is delivered directly with request code 10003;
            // otherwise the intent becomes this activity's result and the activity closes.
            if (fromActivity) {
                ((GPS) activity).onActivityResult(10003, which, cMap);
            } else {
                activity.setResult(which, cMap);
                activity.finish();
            }
        }
    }
}
