/*
 * OK handler of the cloud name prompt: copies the prompt's text into the task's remote options,
 * then runs the task that SendClickListener prepared.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.widget.EditText;

final class SendConfirmListener implements DialogInterface.OnClickListener {
	final SendClickListener owner;

	final UniversalTask task;

	final EditText nameField;

	final EditText folderField;

	SendConfirmListener(SendClickListener owner0, UniversalTask task0, EditText nameField0, EditText folderField0) {
		owner = owner0;
		task = task0;
		nameField = nameField0;
		folderField = folderField0;
	}

	public final void onClick(DialogInterface dialog, int which) {
		task.options.remoteFolder = nameField.getText().toString();
		// folderField is null when the prompt showed only the folder box. The task's remoteName then
		// stays as before.
		if (folderField != null) {
			task.options.remoteName = folderField.getText().toString();
		}
		// Same run choice as the non-cloud path: async through taskRunner with progress when
		// prefs_async_send is set, otherwise inline with the :+:-split result passed to
		// handleResult.
		if (Prefs.prefs_async_send) {
			task.progressEnabled = true;
			FileSelect.taskRunner.execute(task, owner.fileName);
		} else {
			task.progressEnabled = false;
			String result2 = task.runTask(owner.fileName);
			task.handleResult(result2.split(":\\+:"));
		}
	}
}
