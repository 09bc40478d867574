/*
 * Tells the user, on the host's GPS activity, that the voucher is invalid and asks them to check
 * its spelling. If showing the alert throws, it falls back to a toast shown in ToastMode.always.
 * Any failure of that toast is ignored as well.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

final class VoucherInvalidSpellingRunnable implements Runnable {
	final LicenseCheckTask2 host;

	VoucherInvalidSpellingRunnable(LicenseCheckTask2 host) {
		this.host = host;
	}

	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(host.gps);
		builder.setTitle("Voucher invalid");
		builder.setMessage("Your voucher is invalid\n\nPlease check spelling");
		builder.setPositiveButton("OK", new VoucherInvalidSpellingClickListener(this));
		try
		{
		    builder.show();
		}
		catch(Exception e)
		{
		    try
		    {
		        DebugLog.showToast(host.gps, host.gps.logTag, "Voucher invalid", ToastMode.always);     
		    }
		    catch( Exception e2 )
		    {}
		}
	}
}
