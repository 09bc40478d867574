/*
 * Handles the chooser's Select button for the shown directory. If the chooser requires writable
 * storage and the test write fails, an access-denied alert is shown whose Ok reopens the chooser
 * there. Otherwise the directory, possibly with subdirName appended, goes to fileListener.
 */
package com.torreza;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import java.io.File;

final class SelectClickListener implements DialogInterface.OnClickListener {
	final FileChooser chooser;
	final String path;
	final Context context;

	SelectClickListener(FileChooser chooser, String path, Context context) {
		this.chooser = chooser;
		this.path = path;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (this.chooser.requireWritable && !FileChooser.isWritable(new File(this.path))) {
			AlertDialog.Builder f = new AlertDialog.Builder(this.context);
			f.setTitle("Access was denied");
			if (Build.VERSION.SDK_INT >= 19) {
				f.setMessage("Access was denied. This device prevents user-installed applications from writing to storage locations other than " +
						"\'Main Storage\'. This restriction was added by Google to Android 4.4 and also applies to all later versions. It affects all " +
						"installed applications except preloaded applications provided by Google, the device manufacturer, and/or your cellular service provider.");
			} else {
				f.setMessage("Access was denied");
			}

			f.setPositiveButton("Ok", new RetrySelectClickListener(this));
			f.show();
		} else {
			File dir = new File(this.path);
			// With autoCreateSubdir set and the directory a storage root, the choice becomes its
			// subdirName child, for example /mnt/sdcard/App for subdirName App. Creation failures
			// are ignored, and the path is still reported.
			if (this.chooser.autoCreateSubdir && this.chooser.isStorageRoot(this.context, dir)) {
				dir = new File(dir, this.chooser.subdirName);

				try {
					if (!dir.exists()) {
						dir.mkdirs();
					}
				} catch (Exception e) {
					;
				}
			}

			if (this.chooser.fileListener != null) {
				this.chooser.fileListener.onFileSelected(dir);
			}
		}

	}
}
