/*
 * Dialog button listener whose click handler does nothing; it only keeps the FileSelect passed to
 * its constructor.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {

    final FileSelect fileSelect;

    CancelListener(FileSelect fileSelect) {
        this.fileSelect = fileSelect;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
