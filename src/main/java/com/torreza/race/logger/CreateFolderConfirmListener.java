/*
 * Positive-button handler of the new-folder dialog. It makes one directory, named by the typed
 * text, directly under the storage directory and selects it. It then rebuilds and redraws
 * FileSelect's list and shows a confirmation message.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

final class CreateFolderConfirmListener implements DialogInterface.OnClickListener {

    CreateFolderConfirmListener(FolderMenuListener fileSelectDirMenuListener, EditText editText) {
        this.folderMenu = fileSelectDirMenuListener;
        this.nameInput = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Exceptions are swallowed. The refresh and the "folder created" message below run only
        // when the folder was made.
        boolean created = false;
        try {
            // Example: storage path /data/logs and the text "runs" give /data/logs/runs, so the
            // folder always goes under the storage root.
            File selected = new File(Prefs.getStorageDir().getPath() + "/" + this.nameInput.getText().toString());
            // mkdir creates only the last path element and returns false if it already exists, so
            // a duplicate name, or a name whose parent folders are missing, leaves created false.
            created = selected.mkdir();
            if (created) {
                FileSelect.selectedDir = selected.getPath();
            }
        } catch (Exception ignored) {
        }
        if (!created) {
            return;
        }
        FolderMenuListener folderMenu = this.folderMenu;
        folderMenu.fileSelect.populateList();
        folderMenu.fileSelect.listAdapter.notifyDataSetChanged();
        folderMenu.fileSelect.gpsService.showMessage(folderMenu.fileSelect.getString(R.string.folder_created));
    }

    final EditText nameInput;
    final FolderMenuListener folderMenu;
}
