/*
 * Asks the user to confirm restoring the chosen backup file. Restore hands the file to
 * RestoreFileConfirmListener, while the cancel button and dismissing the dialog reach listeners
 * that do nothing; the owner reference gives them the Prefs activity.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;

import com.torreza.FileSelectListener;

import java.io.File;

final class BackupFileChosenListener implements FileSelectListener {

	final BackupFileBrowseClickListener owner;

	BackupFileChosenListener(BackupFileBrowseClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onFileSelected(File file) {
		AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
		builder.setTitle(R.string.restore);
		builder.setMessage(R.string.do_you_really_want_to_restore_the_backup_);
		builder.setPositiveButton(R.string.restore, new RestoreFileConfirmListener(this, file));
		builder.setNegativeButton(R.string.cancel, new RestoreFileCancelListener(this));
		builder.setOnCancelListener(new RestoreFileDismissListener(this));
		builder.show();
	}
}
