/*
 * Receives the path picked in FileChooser for a FileDirPreference. When the preference's default
 * folder name is "GPSLogs" (in any case), the path goes to a non-cancelable restart dialog, and
 * its confirm button forwards the path to the callback. Otherwise the preference text is set and
 * the callback is told right away.
 */
package com.torreza.preferences;

import android.app.AlertDialog;

import com.torreza.FileSelectListener;
import com.torreza.race.logger.R;

import java.io.File;

final class FileChooserListener implements FileSelectListener {
	final FileDirPreference preference;

	FileChooserListener(FileDirPreference preference) {
		this.preference = preference;
	}

	public final void onFileSelected(File f) {
		String action=f.getPath();
		
		if (preference.defaultDirName.equalsIgnoreCase("GPSLogs")) {
			
			AlertDialog.Builder b = new AlertDialog.Builder(preference.context);
			b.setTitle(R.string.restart_);
			b.setMessage(preference.context.getString(R.string.a_restart_is_necessary_to_apply_this_change_logging_will_be_stopped_the_new_path_will_be_,action));
			b.setPositiveButton(R.string.restart, new RestartConfirmListener(this,action));
			b.setNegativeButton(R.string.cancel, new NoOpClickListener(this));
			b.setOnCancelListener(new CancelDialogListener(this));
			b.setCancelable(false);
			b.show();
			
		}
		else {
			// Only this branch writes the path into the preference; the dialog branch does not
			// change the stored text.
			preference.setText(action);
			if (preference.callback!=null) {
				preference.callback.onFileSelected(new File(action));
			}
		}
	}
}
