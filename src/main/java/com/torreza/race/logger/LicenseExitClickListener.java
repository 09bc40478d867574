/*
 * Exit button: frees the orientation, closes the AppHelper dialog if showing, then calls
 * gps.confirmExit.
 */
package com.torreza.race.logger;

import android.view.View;

final class LicenseExitClickListener implements View.OnClickListener {

	final LicenseCheckTask parent;
	
	LicenseExitClickListener(LicenseCheckTask parent){
		this.parent = parent;
	}
	
	@Override
	public final void onClick(View v) {
		AppConfig.setUnspecifiedOrientation(this.parent.gps);
		// The close is wrapped so a failure there cannot stop confirmExit from running.
		try {
        	if (AppHelper.diag != null && AppHelper.diag.isShowing()){
            	AppHelper.dismiss();
        	}
        }
        catch (Exception e){}
		this.parent.gps.confirmExit();
	}
}
