/*
 * Handles taps on FileSelect's folder menu, where which is the index of the tapped item. The
 * default, rename and delete actions work on the static FileSelect.selectedDir. New-folder, rename
 * and delete open dialogs whose confirm listeners get this object, so they can reach fileSelect to
 * refresh the list. The last action drops stored folder access and opens the system folder picker.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.widget.EditText;

import com.torreza.DebugLog;

import java.io.File;

final class FolderMenuListener implements DialogInterface.OnClickListener {

    FolderMenuListener(final FileSelect fileSelect) {
        this.fileSelect = fileSelect;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        if (which == this.actionDefault) {
            // A path accepted by AppConfig.containsColon is stored whole; any other path is cut
            // down to its last element, so /data/logs/runs becomes runs.
            if (AppConfig.containsColon(FileSelect.selectedDir)) {
                Prefs.prefs_def_folder = FileSelect.selectedDir;
            } else {
                File selected = new File(FileSelect.selectedDir);
                Prefs.prefs_def_folder = selected.getName();
            }
            Prefs.savePreferences();
            this.fileSelect.populateList();
            this.fileSelect.listAdapter.notifyDataSetChanged();
            this.fileSelect.gpsService.showMessage("'" + Prefs.prefs_def_folder + "' is now default");
        } else if (which == this.actionNewFolder) {
            AlertDialog.Builder folderDlg = new AlertDialog.Builder(this.fileSelect);
            folderDlg.setTitle(R.string.new_folder);
            folderDlg.setMessage(R.string.enter_name);
            EditText input = new EditText(this.fileSelect);
            input.setSingleLine();
            input.setText("");
            folderDlg.setView(input);
            folderDlg.setPositiveButton(R.string.ok,
                    new CreateFolderConfirmListener(this, input));
            folderDlg.setNegativeButton(R.string.cancel,
                    new CreateFolderCancelListener(this));
            folderDlg.show();
        } else if (which == this.actionRename) {
            File oldFolder = new File(FileSelect.selectedDir);
            File trackdir = Prefs.getStorageDir();
            // Names are compared while ignoring case, not full paths, so any folder that shares
            // the storage root's name is refused as well; for example, root /data/Logs also blocks
            // /data/Logs/logs.
            if (oldFolder.getName().equalsIgnoreCase(trackdir.getName())) {
                this.fileSelect.gpsService.showMessage("Base folder cannot be renamed!!!");
                return;
            }

            AlertDialog.Builder folderDlg = new AlertDialog.Builder(this.fileSelect);
            folderDlg.setTitle(R.string.rename);
            folderDlg.setMessage(R.string.enter_name);
            EditText input = new EditText(this.fileSelect);
            input.setSingleLine();
            // The field starts with the current name, and RenameFolderConfirmListener reads it
            // when OK is pressed.
            input.setText(oldFolder.getName());
            folderDlg.setView(input);
            folderDlg.setPositiveButton(R.string.ok,
                    new RenameFolderConfirmListener(this, input, oldFolder));
            folderDlg.setNegativeButton(R.string.cancel,
                    new RenameFolderCancelListener(this));
            folderDlg.show();
        } else if (which == this.actionDelete) {
            File folder = new File(FileSelect.selectedDir);
            File trackdir = Prefs.getStorageDir();
            // This uses the same name-only check as rename, so the storage root itself cannot be
            // deleted from here.
            if (folder.getName().equalsIgnoreCase(trackdir.getName())) {
                this.fileSelect.gpsService.showMessage("Base folder cannot be deleted!!!");
                return;
            }
            AlertDialog.Builder folderDlg = new AlertDialog.Builder(this.fileSelect);
            folderDlg.setTitle("Delete Folder?");
            folderDlg.setMessage(this.fileSelect.getString(R.string.do_you_really_want_to_delete_Folder, folder.getName()));
            folderDlg.setPositiveButton(R.string.yes,
                    new DeleteFolderConfirmListener(this, folder));
            folderDlg.setNegativeButton(R.string.no,
                    new DeleteFolderCancelListener(this));
            folderDlg.show();
        }
        // This is a separate if, not part of the chain above; the action values all differ, so at
        // most one branch runs per tap.
        if (which == this.actionSaf) {
            DebugLog.logDebug("SAF", "dl_add_saf");
            // Cached URIs and every persisted grant are dropped first, so only the tree picked
            // next keeps access.
            Prefs.resetCachedUris();
            for (UriPermission persistableUri : this.fileSelect.getContentResolver().getPersistedUriPermissions()) {
                // Flag 3 releases both the read and the write URI permission.
                this.fileSelect.getContentResolver().releasePersistableUriPermission(persistableUri.getUri(), 3);
            }
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            // 64 is FLAG_GRANT_PERSISTABLE_URI_PERMISSION, which lets the grant for the picked
            // tree be persisted.
            intent.setFlags(64);
            DebugLog.logDebug("SAF", "startActivityForResult RRCode.PICK_FOLDER");
            // When a picker exists, the chosen tree comes back to FileSelect's onActivityResult
            // with request code 111; otherwise an explanatory dialog is shown.
            if (AppConfig.canHandleIntent(this.fileSelect, intent)) {
                this.fileSelect.startActivityForResult(intent, 111);
                return;
            }
            AlertDialog.Builder imgDlg = new AlertDialog.Builder(this.fileSelect);
            imgDlg.setTitle("SAF not supported");
            imgDlg.setMessage("This device does not seem to support SAF.");
            imgDlg.setPositiveButton("OK", new SafUnsupportedListener(this));
            imgDlg.show();
        }
    }

    final FileSelect fileSelect;

    /**
     * These are menu item indexes and must match the order of the items in the list this listener
     * serves.
     */
    final int actionDefault = 0;
    final int actionNewFolder = 1;
    final int actionRename = 2;
    final int actionDelete = 3;
    final int actionSaf = 4;
}
