/*
 * Negative-button handler of the delete-folder dialog that FolderMenuListener opens; clicking it
 * does nothing beyond closing the dialog.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class DeleteFolderCancelListener implements DialogInterface.OnClickListener {

    DeleteFolderCancelListener(FolderMenuListener fileSelectDirMenuListener) {
        this.folderMenu = fileSelectDirMenuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    final FolderMenuListener folderMenu;
}
