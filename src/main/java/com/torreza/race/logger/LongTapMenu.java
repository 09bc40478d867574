/*
 * Shows the long-tap action dialog on the map viewer: Mark, Get address and Get weather, plus Get
 * position info for users at pro level or above who enabled position info. Item order matters,
 * since LongTapMenuListener maps the clicked index 0 to 3 onto these actions.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;

import com.torreza.DebugLog;

final class LongTapMenu implements Runnable {
        
        final MapViewer mapViewer;

        LongTapMenu(MapViewer mapviewer) {
            this.mapViewer = mapviewer;
        }
        
        @Override
        public final void run() {
          DebugLog.logDebug(mapViewer.tag, "longtap_runnable");
          CharSequence[] actions = {
              mapViewer.getString(R.string.Mark),
              mapViewer.getString(R.string.GetAddress),
              mapViewer.getString(R.string.GetWeather)
              };
          // Both conditions must hold for the fourth item to appear.
          if (Prefs.prefs_user_lvl >= UserLevel.pro.getLevel() && Prefs.prefs_pos_info) {
        	  CharSequence[] actionsPro = {
                      mapViewer.getString(R.string.Mark),
                      mapViewer.getString(R.string.GetAddress),
                      mapViewer.getString(R.string.GetWeather),
                      mapViewer.getString(R.string.GetPosInfo)};
        	  actions = actionsPro;
          }
          AlertDialog.Builder builder = new AlertDialog.Builder(mapViewer);
          builder.setItems(actions, new LongTapMenuListener(this));
          builder.create().show();
        }
    }
