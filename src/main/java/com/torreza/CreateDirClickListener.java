/*
 * Handles the chooser's Create button for the directory being shown. If the chooser requires
 * writable storage and a test write there fails, it shows an access-denied alert whose Ok reopens
 * the chooser at the same path. Otherwise it asks for a name and hands the input to
 * CreateConfirmClickListener, which reads this object's chooser, path and context.
 */
package com.torreza;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.EditText;

import java.io.File;

final class CreateDirClickListener implements DialogInterface.OnClickListener {
	final FileChooser chooser;
	final String path;
	final Context context;

	CreateDirClickListener(FileChooser chooser, String path, Context context) {
		this.chooser = chooser;
		this.path = path;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (this.chooser.requireWritable && !FileChooser.isWritable(new File(this.path))) {
			AlertDialog.Builder f = new AlertDialog.Builder(this.context);
			f.setTitle("Access was denied");
			// From API 19 on, the alert explains the storage restriction; older versions show only
			// the short message.
			if (Build.VERSION.SDK_INT >= 19) {
				f.setMessage("Access was denied. This device prevents user-installed applications from writing to storage locations other than " +
						"\'Main Storage\'. This restriction was added by Google to Android 4.4 and also applies to all later versions. It affects all " +
						"installed applications except preloaded applications provided by Google, the device manufacturer, and/or your cellular service provider.");
			} else {
				f.setMessage("Access was denied");
			}

			f.setPositiveButton("Ok", new RetryCreateClickListener(this));
			f.show();
		} else {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context);
			dialogBuilder.setTitle("Directory");
			dialogBuilder.setMessage("Create new directory in:\n" + this.path);
			EditText input = new EditText(this.context);
			// The name box starts with the chooser's subdirName, with the cursor placed at its
			// end.
			input.setText(this.chooser.subdirName);
			input.requestFocus();
			input.setSelection(input.getText().length());
			dialogBuilder.setView(input);
			dialogBuilder.setPositiveButton("Ok", new CreateConfirmClickListener(this, input));
			dialogBuilder.setNegativeButton("Cancel", new CancelCreateClickListener(this));
			dialogBuilder.show();
		}

	}
}
