/*
 * Recenters the map on MapStyles.mapCenter, leaving a marker at the old center, then opens an
 * options list whose clicks go to OptionsClickListener. Does nothing while the map view is null.
 */
package com.torreza.race.logger;

import android.app.Activity;
import android.app.AlertDialog;

import com.torreza.DebugLog;
import com.torreza.race.logger.position.GeoPosition;

final class OptionsDialogRunnable implements Runnable{

	final TileSourceManager owner;
	
	OptionsDialogRunnable(TileSourceManager t) {
		owner = t;
	}
            		
    public final void run() {
		if( owner.mapView != null )
		{
			DebugLog.logDebug( owner.logTag + AppConfig.cycleSuffix, "r2 runnable" );
			final Activity activity = owner.getActivity();
			if( owner.markerOverlay != null ) {
				owner.markerOverlay.addMarker(owner.mapView.getModel().mapViewPosition.getCenter());
				owner.markerOverlay.refreshMarkers();
			}
			owner.mapView.setCenter( MapStyles.mapCenter );
			owner.mapView.getLayerManager().redrawLayers();
			AppConfig.setPreviousPoint(new GeoPosition(MapStyles.mapCenter.latitude,MapStyles.mapCenter.longitude, 0));
	
			owner.updateOverlays();
			final OptionsClickListener optionsDialogListener;
			{
				final CharSequence[] itemSet0 = {activity.getString(R.string.Mark),activity.getString(R.string.GetAddress),activity.getString(R.string.GetWeather)};
	        	final CharSequence[] itemSet1 = {activity.getString(R.string.Mark),activity.getString(R.string.GetAddress),activity.getString(R.string.GetWeather),activity.getString(R.string.GetPosInfo)};
	        	CharSequence[] items = itemSet0;
				// The fourth item, position info, is offered only at pro user level or above with
				// prefs_pos_info on. The item order must match the index fields in
				// OptionsClickListener.
				if( Prefs.prefs_user_lvl >= UserLevel.pro.getLevel() && Prefs.prefs_pos_info ) {
					items = itemSet1;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// The listener gets this runnable as its owner, so it reaches the
				// TileSourceManager through owner.owner and uses the activity for dialogs and
				// toasts.
				builder.setItems(items, optionsDialogListener=new OptionsClickListener(OptionsDialogRunnable.this,activity));
				builder.create().show();
			}	
		}
	}
}
