/*
 * Shows an alert on the host LicenseCheckTask2's GPS activity saying the voucher was accepted,
 * with an OK button handled by VoucherAcceptedClickListener. It must run on the UI thread.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;

final class VoucherAcceptedRunnable implements Runnable {
	final LicenseCheckTask2 host;

	VoucherAcceptedRunnable(LicenseCheckTask2 host) {
		this.host = host;
	}

	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(host.gps);
		builder.setTitle("Voucher accepted :-)");
		builder.setMessage("Your voucher has been accepted\n\nThank you!!!");
		builder.setPositiveButton("OK", new VoucherAcceptedClickListener(this));
		builder.show();
	}
}
