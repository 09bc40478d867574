/*
 * Runnable posted to the UI handler after a fresh voucher acceptance. It shows a "Voucher
 * accepted" alert with the given message and shows a toast if the alert cannot be displayed.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

final class VoucherAcceptedDialog implements Runnable {
    final LicenseCheckTask2 owner;
    final String message;

    VoucherAcceptedDialog(LicenseCheckTask2 ownerRef, String desired_message) {
        owner = ownerRef;
        message = desired_message;
    }

    public final void run() {
        android.app.AlertDialog.Builder b1 = new android.app.AlertDialog.Builder(owner.gps);
        b1.setTitle("Voucher accepted");
        b1.setMessage(message);
        b1.setPositiveButton("OK", new DialogDismissListener(this));
        // If show throws, a toast with a fixed acceptance text replaces the dialog. A failure of
        // the toast is also swallowed, so run never throws into the UI thread's loop.
        try {
            b1.show();
        } catch (Exception h) {
            try {
                DebugLog.showToast(owner.gps, owner.gps.logTag,
                        "Your voucher has been accepted",
                        ToastMode.always
                );
            } catch (Exception h2) {
                ;
            }
        }
    }
}
