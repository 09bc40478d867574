/*
 * Saves the chosen render theme under a preference key made for each map, then calls the
 * ThemeDialog's listener with the chosen id if one is set.
 */
package com.torreza.race.logger;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class ThemeSelectListener implements DialogInterface.OnClickListener {
    final String mapName;
    final String[] themeNames;
    final Activity activity;
    final ThemeDialog owner;

    ThemeSelectListener(ThemeDialog owner, Activity activity, String mapName, String[] themeNames) {
        this.owner = owner;
        this.activity = activity;
        this.mapName = mapName;
        this.themeNames = themeNames;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        final SharedPreferences.Editor editor = PrefsProvider.getActiveSharedPreferences(activity).edit();

        if (which == 0) {
            editor.putString("prefs_theme_for_map_" + mapName, "Default");
        } else if (which == 1) {
            editor.putString("prefs_theme_for_map_" + mapName, "Osmarender");
        } else {
            // Ids from 2 upward index the theme file names, offset by the two built-in entries;
            // for example, id 4 stores themeNames[2].
            editor.putString("prefs_theme_for_map_" + mapName, themeNames[which - 2]);
        }

        // commit writes synchronously, so the value is stored before the listener runs.
        editor.commit();

        if (!(owner.itemClickListener == null)) {
            owner.itemClickListener.onClick(null, which);
        }
    }
}
