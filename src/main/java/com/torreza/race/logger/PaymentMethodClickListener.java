/*
 * Builds a payment-choice dialog with a single option whose selection goes to
 * PaymentMethodSelectListener, then posts a license status to the GPS.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.view.View;

import com.torreza.race.license.ProductType;

import java.util.ArrayList;
import java.util.List;

final class PaymentMethodClickListener implements View.OnClickListener {

	final LicenseCheckTask parent;
	
	PaymentMethodClickListener(LicenseCheckTask parent){
		this.parent = parent;
	}

	@Override
	public final void onClick(View v) {
		
		List<String> options = new ArrayList<String>();
		
		options.add("Google Play");

		AlertDialog.Builder dialog = new AlertDialog.Builder(this.parent.gps);
		dialog.setTitle("How would you like to pay?");

		dialog.setItems(options.toArray(new String[options.size()]), new PaymentMethodSelectListener(this));
		
		// Each type check also needs a non-null view: a full_version license clicked from a view
		// posts (1, 0, -1, -1), while the same license with v null, or any other type, posts (0,
		// 0, -1, -1).
		if ((AppConfig.isLicenseType(ProductType.appoftheday) && v != null) ||
		(AppConfig.isLicenseType(ProductType.appgratis) && v != null) ||
		(AppConfig.isLicenseType(ProductType.appgratis_tunnel) && v != null) ||
		(AppConfig.isLicenseType(ProductType.appgratis_tunnel_full) && v != null) ||
		(AppConfig.isLicenseType(ProductType.full_version) && v != null)) {
			this.parent.gps.postLicenseStatus(1, 0, -1, -1);
		}
		else {
			this.parent.gps.postLicenseStatus(0, 0, -1, -1);
		}		
	}
}
