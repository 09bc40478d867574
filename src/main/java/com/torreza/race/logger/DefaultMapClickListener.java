/*
 * Handles a pick in the theme menu opened from the offline map menu. If the stored offline map
 * file exists in the maps directory, it returns the current track path with map mode 20 as the
 * activity result, then releases the map and closes the viewer. Otherwise it flags the map as
 * missing and shows the path.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;

final class DefaultMapClickListener implements DialogInterface.OnClickListener {
	
	final OfflineMapClickListener owner;
	
	DefaultMapClickListener(OfflineMapClickListener owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		// The file comes from the preference. The clicked index is used only as the result code
		// below.
		File file = new File(Prefs.getMapsDir(), Prefs.prefs_offline_map);
		if (file.exists() && file.isFile()) {
			Toast.makeText(owner.mapViewer, "Using: " + file.getPath(), Toast.LENGTH_LONG).show();
			owner.mapViewer.zoomToTrack();
			Intent intent = new Intent(owner.mapViewer, com.torreza.race.logger.MapViewerOfflineNew.class);
			Bundle bundle = new Bundle();
			bundle.putString("KMLPath", owner.mapViewer.kmlPath);
			bundle.putInt("newMapMode", 20);
			intent.putExtras(bundle);
			owner.mapViewer.setResult(i, intent);
			owner.mapViewer.releaseMap();
			owner.mapViewer.finish();
		} else {
			owner.mapViewer.mapMissing = true;
			Toast.makeText(owner.mapViewer, (new StringBuilder()).append("2131165557").append(file.getPath()).toString(), 1).show();
		}
	}

}
