/*
 * Handles a pick from a map-source list. Item 0 opens a further map menu whose choice goes through
 * ChoiceForwardListener to setMapMode, and items 1 to 4 switch the Google map type. Items from 5
 * on select files[item - 5], so item 7 picks files[2]. The file name is saved in
 * Prefs.prefs_offline_jgw before the file is checked; then the map is redrawn and the camera
 * fitted to the new bounds, or the preference is cleared again and a toast reports the missing
 * file.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import java.io.File;

/**
 * Handles the choice of a
 * map type or an offline JGW map.
 */
final class OfflineMapChoiceListener implements DialogInterface.OnClickListener {
	/**
	 * Package-visible so that ChoiceForwardListener can reach the viewer.
	 */
	final MapViewerV2 viewer;
	private final String[] files;
	OfflineMapChoiceListener(
			final MapViewerV2 sv,
			final String[] files) {
		this.viewer = sv;
		this.files = files;
	}
	@Override
	public final void onClick(final DialogInterface dialog, final int item) {
		
		if (item == 0) {
			final ThemeDialog mapSelectMenu = new ThemeDialog();
			mapSelectMenu.setItemClickListener(new ChoiceForwardListener(this));
			mapSelectMenu.showMapMenu(
					AppConfig.dialogMode, 
					viewer.kmlPath, 
					viewer, 
					MapViewerOfflineNew.class, false);
		} else
		if (item == 1) {
			viewer.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} else
		if (item == 2) {
			viewer.googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		} else
		if (item == 3) {
			viewer.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		} else
		if (item == 4) {
			viewer.googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		} else {
			
			// file of the chosen offline map
			final File file = new File(Prefs.getMapsDir(), files[item - 5]);
			
			// remember the chosen JGW file
			Prefs.prefs_offline_jgw = files[item - 5];
			
			// Requires a regular existing file inside Prefs.getMapsDir().
			if (file.exists() && file.isFile()) {
				Toast.makeText(viewer, "Using: " +
						file.getPath(), Toast.LENGTH_LONG).show();
				// reloading this map view
				viewer.mapManager.redrawMap();
				// center map on the new area
				if (viewer.googleMap != null) {
					if (viewer.mapManager.boundsBox != null) {
						// Fits the camera to boundsBox with 15 pixels of padding, after redrawMap
						// has run; nothing moves when the map or the box is null.
						final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(viewer.mapManager.boundsBox, 15);
						viewer.googleMap.animateCamera(cu);
					}
				}
			} else {
				Prefs.prefs_offline_jgw = "";
				Toast.makeText(viewer, "JGW file does not exist: " +
						file.getPath(), Toast.LENGTH_LONG).show();
			}
		}
	}
}
