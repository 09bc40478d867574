/*
 * OK-button handler of the "SAF not supported" dialog from FolderMenuListener; clicking it does
 * nothing beyond closing the dialog.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class SafUnsupportedListener implements DialogInterface.OnClickListener {

    SafUnsupportedListener(FolderMenuListener fileSelectDirMenuListener) {
        this.folderMenu = fileSelectDirMenuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    final FolderMenuListener folderMenu;
}
