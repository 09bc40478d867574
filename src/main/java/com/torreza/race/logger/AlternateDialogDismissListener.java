/*
 * Handles the OK button of the dialog that AlternateVoucherDialog builds. It keeps a reference to
 * that runnable, and a click does nothing beyond closing the dialog.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class AlternateDialogDismissListener implements DialogInterface.OnClickListener {
    final AlternateVoucherDialog owner;

    AlternateDialogDismissListener(AlternateVoucherDialog ownerRef) {
        owner = ownerRef;
    }

    public final void onClick(
            DialogInterface dialogInterface,
            int whichButton
    ) {
        ;
    }
};
