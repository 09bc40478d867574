/*
 * Cancel handler that frees the screen orientation and closes the AppHelper dialog if it is still
 * showing, swallowing any exception; unlike LicenseCancelListener it does not recheck the license.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class LicenseDismissCancelListener implements DialogInterface.OnCancelListener {

	final LicenseCheckTask parent;
	
	LicenseDismissCancelListener(LicenseCheckTask parent){
		this.parent = parent;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		AppConfig.setUnspecifiedOrientation(this.parent.gps);
		try {
        	if (AppHelper.diag != null && AppHelper.diag.isShowing()){
            	AppHelper.dismiss();
        	}
        }
        catch (Exception e){}
	}
}
