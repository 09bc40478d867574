/*
 * Negative-button handler of the rename-folder dialog that FolderMenuListener opens; clicking it
 * does nothing beyond closing the dialog.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class RenameFolderCancelListener implements DialogInterface.OnClickListener {

    RenameFolderCancelListener(FolderMenuListener fileSelectDirMenuListener) {
        this.folderMenu = fileSelectDirMenuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    final FolderMenuListener folderMenu;
}
