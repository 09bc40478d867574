/*
 * Positive-button handler of the rename dialog. It renames the chosen folder to the typed name
 * under the storage root and moves the selection to the new path. When the default folder was the
 * old one, the default follows the new name. It then saves preferences, refreshes the list and
 * shows a message.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

final class RenameFolderConfirmListener implements DialogInterface.OnClickListener {

    RenameFolderConfirmListener(FolderMenuListener folderMenuListener, EditText editText,
                                File file) {
        this.nameInput = editText;
        this.oldFolder = file;
        this.folderMenu = folderMenuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // The target always sits directly under the storage root: storage /data/logs and input
            // "B" give /data/logs/B, even when the old folder lies deeper.
            File newFolder = new File(Prefs.getStorageDir().getPath() + "/" + this.nameInput.getText().toString());
            // selectedDir and the preference below are updated only when the rename succeeds.
            if (!oldFolder.renameTo(newFolder)) {
                return;
            }
            FileSelect.selectedDir = newFolder.getPath();
            // oldFolder still holds the old name after renameTo, so this checks whether the
            // default was the folder just renamed.
            if (oldFolder.getName().equalsIgnoreCase(Prefs.prefs_def_folder)) {
                Prefs.prefs_def_folder = this.nameInput.getText().toString();
            }
            Prefs.savePreferences();
        } catch (Exception ignored) {
        }
        folderMenu.fileSelect.populateList();
        folderMenu.fileSelect.listAdapter.notifyDataSetChanged();
        folderMenu.fileSelect.gpsService.showMessage("Folder renamed");
    }

    final EditText nameInput;
    final File oldFolder;
    final FolderMenuListener folderMenu;
}
