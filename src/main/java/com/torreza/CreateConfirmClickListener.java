package com.torreza;

import android.content.DialogInterface;
import android.widget.EditText;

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
		// the new path whether or not mkdirs succeeded.
		File f = new File(this.parent.path, dirName);
		f.mkdirs();
		this.parent.chooser.browse(f.getPath(), this.parent.context);
	}
}
