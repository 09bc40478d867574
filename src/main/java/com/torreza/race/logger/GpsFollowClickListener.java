/*
 * Toasts the follow mode, hides both follow layouts where present, then calls
 * MyTouchableWrapper.deactivateBlock.
 */
package com.torreza.race.logger;

import android.view.View;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

final class GpsFollowClickListener implements View.OnClickListener {

	final GPS gps;
	
	GpsFollowClickListener(GPS gps){
		this.gps = gps;
	}
	
	@Override
	public final void onClick(View v) {
		// prefs_map_Follow indexes LogMode.values(), so it must be a valid position among the enum
		// constants.
		DebugLog.showToast(gps, gps.logTag, "Follow: "+ LogMode.values()[Prefs.prefs_map_Follow], ToastMode.always);
		if (gps.followLayout != null) {
			gps.followLayout.setVisibility(View.GONE);
		}
		if (gps.cgFollowLayout != null) {
			gps.cgFollowLayout.setVisibility(View.GONE);
		}
		MyTouchableWrapper.deactivateBlock();
	}
}
