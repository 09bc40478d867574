/*
 * Retry button: frees the orientation, then either asks for an account or closes the dialog and
 * runs checkLicense(true).
 */
package com.torreza.race.logger;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

final class LicenseRetryClickListener implements View.OnClickListener {

	final LicenseCheckTask parent;
	
	LicenseRetryClickListener(LicenseCheckTask parent){
		this.parent = parent;
	}
	
	@Override
	public final void onClick(View v) {
		AppConfig.setUnspecifiedOrientation(this.parent.gps);
        // The account gate applies only when minVersionCode is 24 or more, GET_ACCOUNTS is not
        // granted and prefs_user is null or empty; then openServices is called with code 20009 and
        // the license is not rechecked.
        if (AppConfig.minVersionCode >= 24) {
        	if ((PermissionCompat.checkPermission(this.parent.gps, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)) {
        		if ((Prefs.prefs_user == null) || Prefs.prefs_user.equalsIgnoreCase("")) {
        			this.parent.gps.openServices(null, "To apply or restore a voucher/license, UGL needs an account to link your license.", 20009);
        	        return;
        		}
        	}
        }
        try {
        	if (AppHelper.diag != null && AppHelper.diag.isShowing()){
            	AppHelper.dismiss();
        	}
        }
        catch (Exception e){}
        this.parent.gps.checkLicense(true);
	}
}
