/*
 * Builds and shows the point menu. It first places the cursor marker on
 * MapStyles.lastMovedPosition and records that spot as AppConfig's previous point. It then offers
 * Mark, address and weather, adding position info only when prefs_user_lvl reaches UserLevel.pro's
 * level and prefs_pos_info is set. MenuClickListener receives the pick.
 */
package com.torreza.race.logger;

import android.app.Activity;
import android.app.AlertDialog;

import com.torreza.race.logger.position.GeoPosition;

final class ShowMenuRunnable implements Runnable {
        final MapViewerOfflineNew mapViewer;

		ShowMenuRunnable(final MapViewerOfflineNew mapViewer) {
			this.mapViewer = mapViewer;
		}

	@Override
    public final void run() {
        // Popup with choices
        final Activity activity = mapViewer;
        final CharSequence[] items;
        
        // drawing position
        mapViewer.cursorPointer.setLatLong(MapStyles.lastMovedPosition);
        mapViewer.cursorPointer.requestRedraw();

        AppConfig.setPreviousPoint(new GeoPosition(
        	MapStyles.lastMovedPosition.latitude, MapStyles.lastMovedPosition.longitude, 0.0));

        items = new CharSequence[] {
        	activity.getString(R.string.Mark),
        	activity.getString(R.string.GetAddress),
        	activity.getString(R.string.GetWeather)};
        
        final CharSequence[] choice;

		// Items must keep this order, because MenuClickListener acts on the fixed indices 0 to 3.
		if (Prefs.prefs_user_lvl >= UserLevel.pro.getLevel() &&
        		Prefs.prefs_pos_info) {
			choice = new CharSequence[] {
	        	activity.getString(R.string.Mark),
	        	activity.getString(R.string.GetAddress),
	        	activity.getString(R.string.GetWeather),
	        	activity.getString(R.string.GetPosInfo) };
		} else {
			choice = items;
		}

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The listener reaches the map viewer, its service and cursor through this runnable's
        // mapViewer field.
        builder.setItems(choice, new MenuClickListener(this, activity));

        final AlertDialog alert = builder.create();
        alert.show();
    }  
}
