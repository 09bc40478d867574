/*
 * Confirm handler of the delete-folder dialog. It points the default folder and the selection back
 * at the storage root where needed, deletes the folder tree if it exists, then rebuilds and
 * redraws the list.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

import java.io.File;

final class DeleteFolderConfirmListener implements DialogInterface.OnClickListener {

    DeleteFolderConfirmListener(FolderMenuListener fileSelectDirMenuListener, File file) {
        this.folder = file;
        this.folderMenu = fileSelectDirMenuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The match is by name only and ignores case; on a match the default becomes the storage
        // directory's own name.
        if (this.folder.getName().equalsIgnoreCase(Prefs.prefs_def_folder)) {
            Prefs.prefs_def_folder = Prefs.getStorageDir().getName();
        }
        FileSelect.selectedDir = Prefs.getStorageDir().getPath();
        if (this.folder.exists()) {
            AppConfig.deleteRecursive(this.folder);
        }
        this.folderMenu.fileSelect.populateList();
        this.folderMenu.fileSelect.listAdapter.notifyDataSetChanged();
    }

    final FolderMenuListener folderMenu;
    final File folder;
}
