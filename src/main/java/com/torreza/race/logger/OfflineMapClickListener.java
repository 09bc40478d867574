/*
 * Handles the viewer's offline map menu, where the first two entries open submenus and the rest
 * are map files. Entry 0 opens the map-mode menu and entry 1 opens the theme menu. Any other entry
 * stores that file as the offline map preference. If the file exists, it returns the track path
 * with map mode 20 as the activity result and closes the viewer.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;

final class OfflineMapClickListener implements
		DialogInterface.OnClickListener {

	final MapViewerOfflineNew mapViewer;
	final String mapFiles[];

	OfflineMapClickListener(MapViewerOfflineNew mapViewer, String mapFiles[]) {
		this.mapViewer = mapViewer;
		this.mapFiles = mapFiles;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		if (i == 0) {
			ThemeDialog mapMenu = new ThemeDialog();
			mapMenu
					.setItemClickListener(new MapSelectionListener(this));
			mapMenu.showMapMenu(AppConfig.dialogMode, mapViewer.kmlPath,
					mapViewer,
					com.torreza.race.logger.MapViewerOfflineNew.class, false);
		} else if (i == 1) {
			ThemeDialog themeMenu = new ThemeDialog();
			themeMenu
					.setItemClickListener(new DefaultMapClickListener(this));
			themeMenu.showThemeMenu(mapViewer,
					Prefs.prefs_offline_map);
		} else {
			// the first two entries are menu actions, the rest are map files
			File file = new File(Prefs.getMapsDir(), mapFiles[i - 2]);
			// The preference changes in memory before the existence check, but savePreferences
			// runs only when the file exists.
			Prefs.prefs_offline_map = mapFiles[i - 2];
			if (file.exists() && file.isFile()) {
				Toast.makeText(mapViewer, "Using: " + file.getPath(), Toast.LENGTH_LONG).show();
				mapViewer.zoomToTrack();
				Prefs.savePreferences();
				Intent intent = new Intent(mapViewer,
						com.torreza.race.logger.MapViewerOfflineNew.class);
				Bundle bundle = new Bundle();
				bundle.putString("KMLPath", mapViewer.kmlPath);
				bundle.putInt("newMapMode", 20);
				intent.putExtras(bundle);
				mapViewer.setResult(i, intent);
				mapViewer.releaseMap();
				mapViewer.finish();
			} else {
				mapViewer.mapMissing = true;
				Toast.makeText(mapViewer, (new StringBuilder()).append("2131165557").append(file.getPath()).toString(), 1).show();
			}
		}
	}
}
