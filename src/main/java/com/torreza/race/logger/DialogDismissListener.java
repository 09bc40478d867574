/*
 * Handles the OK button of the dialog that VoucherAcceptedDialog builds. It holds its owner, and a
 * click does nothing beyond closing the dialog.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final VoucherAcceptedDialog owner;

    DialogDismissListener(VoucherAcceptedDialog ownerRef) {
        owner = ownerRef;
    }

    public final void onClick(
            DialogInterface dialogInterface,
            int whichButton
    ) {
        ;
    }
};
