/*
 * Button handler that frees the orientation and closes the AppHelper dialog when present and
 * showing; any exception from closing is ignored and nothing else follows.
 */
package com.torreza.race.logger;

import android.view.View;

final class LicenseDismissClickListener implements View.OnClickListener {

	final LicenseCheckTask parent;
	
	LicenseDismissClickListener(LicenseCheckTask parent){
		this.parent = parent;
	}
	
	@Override
	public final void onClick(View v) {
		AppConfig.setUnspecifiedOrientation(this.parent.gps);
     	try {
        	if (AppHelper.diag != null && AppHelper.diag.isShowing()){
            	AppHelper.dismiss();
        	}
        }
        catch (Exception e){}
	}
}
