/*
 * Handles confirmation of the voucher entry dialog. The typed text goes into gps.lastMessage with
 * underscores removed, then one of three paths runs: rebate or pro!rebate opens a price dialog for
 * the full or pro rebate SKU from gps.inventory, wired to this package's Buy, Cancel and OK
 * listeners, while any other text is stored as a voucher and a license check starts. The keyword
 * paths clear lastMessage and store nothing.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.EditText;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.PreferenceObfuscator;

final class VoucherDialogClickListener implements DialogInterface.OnClickListener {

	final GPS gps;
	final EditText input;
	
	VoucherDialogClickListener(GPS gps, EditText input){
		this.gps = gps;
		this.input = input;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The preference wrapper below is built from the license salt, the package name and the
		// device id, and writes to the private preferences file "flashlight".
		AESObfuscator obfuscator = new AESObfuscator(GPS.licenseSalt,  gps.getPackageName(), AppConfig.deviceId);
        SharedPreferences sharedPreferences = gps.getSharedPreferences("flashlight", Context.MODE_PRIVATE);
		
		PreferenceObfuscator prefs = new PreferenceObfuscator(sharedPreferences, obfuscator);
		
		
		gps.lastMessage = input.getText().toString();
		// Underscores are dropped before matching, so "re_bate" becomes "rebate" and
		// "full_version_gift" is stored as "fullversiongift".
		gps.lastMessage = gps.lastMessage.replace("_", "");
		
		// Below API 9, appgratis typed in any case is replaced by appgratis_tunnel.
		if (Build.VERSION.SDK_INT < 9) {
			if (gps.lastMessage.equalsIgnoreCase("appgratis")) {
				gps.lastMessage = "appgratis_tunnel";
			}
		}
		
		if (Build.VERSION.SDK_INT < 9) {
			if (gps.lastMessage.equalsIgnoreCase("appgratis")) {
				gps.lastMessage = "appgratis_tunnel_full";
			}
		}
		
		// Surrounding spaces and case are ignored: " Rebate " picks this branch.
		if (gps.lastMessage.trim().equalsIgnoreCase("rebate")) {
			
			// Cleared so the keyword is not kept as the last message.
			gps.lastMessage = null;
			
			if (gps.inventory != null) {
				boolean validBilling = gps.inventory.hasDetails("full_version") && gps.inventory.hasDetails("full_version_rebate");
				
				// The offer appears only when both SKUs pass hasDetails(); if inventory is null or either
				// check fails, the keyword is dropped without any feedback.
				if (validBilling) {
					final com.android.vending.licensing.util.SkuDetails regularDetail = gps.inventory.getSkuDetails("full_version");
					final com.android.vending.licensing.util.SkuDetails rebateDetail = gps.inventory.getSkuDetails("full_version_rebate");
					
					// No rebate is offered when both getPrice() values match ignoring case, or when the
					// rebate's getTitle() contains "(NA)".
					if (regularDetail.getPrice().equalsIgnoreCase(rebateDetail.getPrice()) || rebateDetail.getTitle().contains("(NA)")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(gps);
						builder.setTitle("Rebate");
						builder.setMessage("Sorry, no rebate available");
						builder.setPositiveButton("OK", new FullNoRebateOkListener(this));
						builder.show();
					}
					else {
						// The offer shows both price strings exactly as getPrice() returns them.
						AlertDialog.Builder builder = new AlertDialog.Builder(gps);
						builder.setTitle("Rebate");
						builder.setMessage("Regular price: " + regularDetail.getPrice() + "\n" +  "Rebated price: " + rebateDetail.getPrice());
						builder.setPositiveButton("Buy", new FullRebateBuyListener(this));
						builder.setNegativeButton("Cancel", new FullRebateCancelListener(this));
						builder.show();
					}
				}
								

			}
		}
		else if (gps.lastMessage.trim().equalsIgnoreCase("pro!rebate")) {
			
			// Same flow as the rebate keyword for pro!rebate, using pro_version and
			// pro_version_rebate; if inventory is null or a SKU lacks details, nothing is shown,
			// and the offer title reads Pro Rebate.
			gps.lastMessage = null;
			
			if (gps.inventory != null) {
				boolean validBilling = gps.inventory.hasDetails("pro_version") && gps.inventory.hasDetails("pro_version_rebate");
				
				if (validBilling) {
					final com.android.vending.licensing.util.SkuDetails regularDetail = gps.inventory.getSkuDetails("pro_version");
					final com.android.vending.licensing.util.SkuDetails rebateDetail = gps.inventory.getSkuDetails("pro_version_rebate");
					
					if (regularDetail.getPrice().equalsIgnoreCase(rebateDetail.getPrice()) || rebateDetail.getTitle().contains("(NA)")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(gps);
						builder.setTitle("Rebate");
						builder.setMessage("Sorry, no rebate available");
						builder.setPositiveButton("OK", new ProNoRebateOkListener(this));
						builder.show();
					}
					else {
						AlertDialog.Builder builder = new AlertDialog.Builder(gps);
						builder.setTitle("Pro Rebate");
						builder.setMessage("Regular price: " + regularDetail.getPrice() + "\n" +  "Rebated price: " + rebateDetail.getPrice());
						builder.setPositiveButton("Buy", new ProRebateBuyListener(this));
						builder.setNegativeButton("Cancel", new ProRebateCancelListener(this));
						builder.show();
					}
				}
								

			}
		}
		else {
			// Any other text, including an empty entry, is saved as the voucher with status
			// just-entered and committed before checkLicense(true) runs, so the values are in
			// place when that check starts.
			prefs.putString("voucher", gps.lastMessage);
			prefs.putString("voucher_status", "just-entered");
			prefs.commit();
			
			// Closing errors are ignored so the orientation reset and license check still happen.
			try {
				if (AppHelper.diag != null && AppHelper.diag.isShowing()){
					AppHelper.dismiss();
				}
			}
			catch (Exception e) {}
			
			AppConfig.setUnspecifiedOrientation(gps);
	        gps.checkLicense(true);
		}

	}
}
