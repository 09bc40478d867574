/*
 * Tells the user, on the host's GPS activity, that the voucher promotion has ended. If showing the
 * alert throws, for example when the activity is no longer running, it falls back to a toast shown
 * in ToastMode.always. Any failure of that toast is ignored, so the runnable never throws from
 * these calls.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

final class VoucherInvalidRunnable implements Runnable {
	final LicenseCheckTask2 host;

	VoucherInvalidRunnable(LicenseCheckTask2 host) {
		this.host = host;
	}

	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(host.gps);
		builder.setTitle("Voucher invalid :-(");
		builder.setMessage("This promotion ended\nVoucher invalid\nSorry for the inconvenience");
		builder.setPositiveButton("OK", new VoucherInvalidClickListener(this));
		try
		{
		    builder.show();
		}
		catch(Exception e)
		{
		    try
                    {
		        DebugLog.showToast(host.gps, host.gps.logTag, "Voucher invalid :-(", ToastMode.always);  
                    }
                    catch( Exception e2 )
		    {}
		}
	}
}
