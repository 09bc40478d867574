package com.torreza;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

final class CreateConfirmClickListener implements DialogInterface.OnClickListener {
	final CreateDirClickListener parent;
	final EditText input;

	CreateConfirmClickListener(CreateDirClickListener parent, EditText input) {
		this.parent = parent;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String dirName = this.input.getText().toString();
		// The name is used as typed, so "a/b" creates nested directories. The browser then opens
		// the new path only if it exists as a directory.
		File f = new File(this.parent.path, dirName);
		if (!f.mkdirs() && !f.isDirectory()) {
			Toast.makeText(this.parent.context, "Could not create directory", Toast.LENGTH_SHORT).show();
			return;
		}
		this.parent.chooser.browse(f.getPath(), this.parent.context);
	}
}
