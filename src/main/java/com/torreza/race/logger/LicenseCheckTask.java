/*
 * Shows the license dialog, its texts and buttons chosen by message, donateMode, the license type
 * and the checker state. After resetting orientation and closing any open AppHelper dialog it
 * builds one listener per action, each holding this task to reach the same GPS, and every path
 * ends in exactly one showLicenseDialog call, where three labels precede three click listeners in
 * matching order, then a cancel listener.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.view.View;

import com.torreza.race.license.ProductType;

final class LicenseCheckTask implements Runnable {

	final GPS gps;
	/**
	 * Replacement text for the dialog; the constructor leaves it null.
	 */
	final String message;
	/**
	 * Chooses the donate-style dialogs when message is set; the constructor sets it true.
	 */
	final boolean donateMode;
	
	LicenseCheckTask(GPS gps){
		this.gps = gps;
		this.message = null;
		this.donateMode = true;
	}
	
	@Override
	public final void run() {
		
		AppConfig.resetOrientation(gps);
        // Errors from closing the previous dialog are ignored so the new one can still be shown.
        try {
        	if (AppHelper.diag != null && AppHelper.diag.isShowing()){
            	AppHelper.dismiss();
        	}
        }
        catch (Exception e){}
        
        final View.OnClickListener cl1 = new LicenseRetryClickListener(this);
		
		final View.OnClickListener cl2 = new LicenseExitClickListener(this);
		
		final DialogInterface.OnCancelListener cl3 = new LicenseCancelListener(this);
		
		final View.OnClickListener cl4 = new PaymentMethodClickListener(this);
		
		final View.OnClickListener clDismiss = new LicenseDismissClickListener(this);
		
		final DialogInterface.OnCancelListener clDismiss2 = new LicenseDismissCancelListener(this);
				
		// Default text, formatted with the app title.
		String msg = gps.getString(R.string.no_license, AppConfig.appTitle);
		gps.getString(R.string.no_license_trial, AppConfig.appTitle);
		
		if (this.message != null) {
        	if (donateMode) {
        		String txt = this.message;
        		// For these five license types the dialog offers Donate and Later only; the middle
        		// label and listener are both null.
        		if (AppConfig.isLicenseType(ProductType.appoftheday) ||
        				AppConfig.isLicenseType(ProductType.appgratis) ||
        				AppConfig.isLicenseType(ProductType.appgratis_tunnel) ||
        				AppConfig.isLicenseType(ProductType.appgratis_tunnel_full) ||
        				AppConfig.isLicenseType(ProductType.full_version)) {
        			
        			AppHelper.showLicenseDialog(this.gps,
        					gps.getString(R.string.license),
        					txt, 
    						gps.getString(R.string.donate),
    						null,
    						gps.getString(R.string.later),
    						cl4,
    						null,
    						clDismiss,
    						clDismiss2);
        			return;
        		}
        		else{
				
					// Other license types get Continue, Buy and Retry, with cancel just
					// dismissing.
					AppHelper.showLicenseDialog(this.gps,
	    					gps.getString(R.string.license),
	    					txt, 
							gps.getString(R.string.continu),
							gps.getString(R.string.buy),
							gps.getString(R.string.retry),
							clDismiss,
							cl4,
							cl1,
							clDismiss2);
					return;
        		}
        	}
        	else {
        		msg = this.message;
        	}
        }
        else if (gps.licenseChecker != null && (gps.licenseChecker.isLicensed())) {
        	// A licensed checker gets Continue in place of Exit, and cancel runs
        	// LicenseCancelListener, which checks again.
        	AppHelper.showLicenseDialog(this.gps,
					gps.getString(R.string.license),
					msg, 
					gps.getString(R.string.retry),
					gps.getString(R.string.buy),
					gps.getString(R.string.continu),
					cl1,
					cl4,
					clDismiss,
					cl3);
        	return;
        }
        
		// No checker, an unlicensed one, or a non-donate message ends here with Retry, Buy and
		// Exit.
		AppHelper.showLicenseDialog(this.gps,
				gps.getString(R.string.license),
				msg, 
				gps.getString(R.string.retry),
				gps.getString(R.string.buy),
				gps.getString(R.string.exit),
				cl1,
				cl4,
				cl2,
				cl3);
	}
}
