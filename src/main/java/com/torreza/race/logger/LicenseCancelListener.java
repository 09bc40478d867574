/*
 * When the license dialog is cancelled, frees the screen orientation, closes the AppHelper dialog
 * if it is showing and starts a fresh checkLicense(true).
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class LicenseCancelListener implements DialogInterface.OnCancelListener {

	final LicenseCheckTask parent;
	
	LicenseCancelListener(LicenseCheckTask parent){
		this.parent = parent;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		AppConfig.setUnspecifiedOrientation(this.parent.gps);
		// Any exception from the dismiss is swallowed so the recheck below still runs.
		try {
        	if (AppHelper.diag != null && AppHelper.diag.isShowing()){
            	AppHelper.dismiss();
        	}
        }
        catch (Exception e){}
        this.parent.gps.checkLicense(true);
	}
}
