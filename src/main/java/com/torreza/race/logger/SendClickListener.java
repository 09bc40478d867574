/*
 * Turns the export dialog's checkbox choices into options on FileSelect.publishTask and starts
 * that task. The click reads the boxes, applies edition limits, requires at least one target,
 * builds the file list, reuses or creates the task, copies the options, then starts it. A success
 * either runs the task at once or, for cloud targets, first shows a name prompt whose OK handler
 * runs it. Other statuses go to handleResult and may begin Dropbox sign-in. The task lives on
 * FileSelect, so the next send can reuse it.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.core.android.Auth;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Send button of the export dialog. checkBox1 to checkBox13 are, in the order showSendDialog passes
 * them, Attach, UOS, FTP, Dropbox, OneDrive, Google Drive, Merge, AutoSend, SendEMail, NMEA, GPX,
 * KML and CSV; the local names below do not follow that order, the options they set do.
 */
final class SendClickListener implements View.OnClickListener {
	final FileSelect fileSelect;

	final CheckBox checkBox1;

	final CheckBox checkBox2;

	final CheckBox checkBox3;

	final CheckBox checkBox4;

	final CheckBox checkBox5;

	final CheckBox checkBox6;

	final CheckBox checkBox7;

	final CheckBox checkBox8;

	final CheckBox checkBox9;

	final CheckBox checkBox10;

	final CheckBox checkBox11;

	final CheckBox checkBox12;

	final CheckBox checkBox13;

	/**
	 * Base path of the single track; used when multi-select is off and as the argument to runTask
	 * and execute.
	 */
	final String fileName;

	/**
	 * Used to flush buffers, read the clock for name tokens and show messages.
	 */
	final  GPSService gpsService;

	/**
	 * The export dialog; cancelled at the end of a completed click and left open on every early
	 * return.
	 */
	final  Dialog dialog;

	/**
	 * Used only for the no-target toast.
	 */
	final  Context context;

	SendClickListener(FileSelect fileSelect0, CheckBox box1, CheckBox box2, CheckBox box3, CheckBox box4, CheckBox box5, CheckBox box6, CheckBox box7, CheckBox box8, CheckBox box9, CheckBox box10, CheckBox box11, CheckBox box12, CheckBox box13, String fileName0, GPSService gpsService0, Dialog dialog0, Context context0) {
		fileSelect = fileSelect0;
		checkBox1 = box1;
		checkBox2 = box2;
		checkBox3 = box3;
		checkBox4 = box4;
		checkBox5 = box5;
		checkBox6 = box6;
		checkBox7 = box7;
		checkBox8 = box8;
		checkBox9 = box9;
		checkBox10 = box10;
		checkBox11 = box11;
		checkBox12 = box12;
		checkBox13 = box13;
		fileName = fileName0;
		gpsService = gpsService0;
		dialog = dialog0;
		context = context0;
	}

	public final void onClick(View v) {
		boolean localUOS = checkBox1.isChecked();
		boolean attachFiles = checkBox2.isChecked();
		boolean sharePhoto = checkBox3.isChecked();
		boolean saveDropBox = checkBox4.isChecked();
		boolean saveGoogleDrive = checkBox5.isChecked();
		boolean sendfile = checkBox6.isChecked();
		boolean bluetoothTele = checkBox7.isChecked();
		boolean ftp = checkBox8.isChecked();
		boolean sendEmail = checkBox9.isChecked();
		boolean useMetric = checkBox10.isChecked();
		boolean useImperial = checkBox11.isChecked();
		boolean exportVS = checkBox12.isChecked();
		boolean saveSD = checkBox13.isChecked();
		// Partner edition turns off the Dropbox and UOS targets; the toasts sit in a try block, so
		// a failure to show them does not stop the send.
		if (AppConfig.isPartnerEdition) {
			if (saveDropBox || attachFiles) {
				saveDropBox =  false;
				attachFiles =  false;
				try	{
					Toast.makeText(fileSelect.getBaseContext(), "Only to be used by Sample Partner Ltd!", Toast.LENGTH_LONG).show();
					Toast.makeText(fileSelect.getBaseContext(), "Settings have been adjusted!", Toast.LENGTH_LONG).show();
				} catch (Exception e) { };
			}
		}

		// Project edition clears the Dropbox target and the checkBox5 target; the catch clears
		// checkBox5 too, so the outcome is the same whether or not the toasts show.
		if (AppConfig.isProjectEdition) {
			if (saveDropBox || attachFiles || saveGoogleDrive) {
				saveDropBox = false;
				try	{
					Toast.makeText(fileSelect.getBaseContext(), "Only to be used within\nUrban Activity Tracker project", Toast.LENGTH_LONG).show();
					Toast.makeText(fileSelect.getBaseContext(), "Settings have been adjusted!", Toast.LENGTH_LONG).show();
					saveGoogleDrive = false;
				} catch (Exception e) {
					saveGoogleDrive = false;
				}
			}
		}

		// The test uses the adjusted flags. If edition rules cleared every target, the user gets
		// this toast and the dialog stays open. The first six boxes are the targets.
		if (!(localUOS || attachFiles || sharePhoto || saveDropBox || saveGoogleDrive || sendfile)) {
			Toast.makeText(context, R.string.select_at_least_one_target_, Toast.LENGTH_LONG).show();
		} else {
			// In multi-select mode each checked row adds its file with the extension removed;
			// otherwise the list holds only fileName.
			ArrayList fileNames = new ArrayList();
			if (fileSelect.multiSelect) {
			    for (int i = 0; i < FileSelect.trackRows.size(); i++) {
				if (FileSelect.trackRows.get(i).get("check").equalsIgnoreCase("1")) {
			    	String folderName = FileSelect.trackFiles[i].toString().replace(".kml", "").replace(".txt", "").replace(".nmea", "").replace(".gpx", "").replace(".csv", "");
				    fileNames.add(folderName);
				}
			    }
			} else {
				fileNames.add(fileName);
			}
			// The first send creates the task; later sends replace it unless the reuse rule below
			// keeps it.
			if (fileSelect.publishTask == null) {
				fileSelect.publishTask = new UniversalTask(fileSelect, fileSelect.getResources(), fileNames);
			} else {
				// A single pending "repeat_same" request keeps the previous task
				if (AppConfig.reuseRepeatSameTask) {
					if (!(fileSelect.publishTask.pending.size() == 1 && fileSelect.publishTask.pending.remove()[0].startsWith("repeat_same"))) {
						fileSelect.publishTask = new UniversalTask(fileSelect, fileSelect.getResources(), fileNames);
					}
				} else {
					fileSelect.publishTask = new UniversalTask(fileSelect, fileSelect.getResources(), fileNames);
				}
			}
			gpsService.flushBuffers();
			// These fields are rewritten on every send, even on a reused task; remoteFolder and
			// remoteName are set only by the cloud prompt.
			fileSelect.publishTask.options.fromFileSelect = true;
			fileSelect.publishTask.options.autoSend = ftp;
			fileSelect.publishTask.options.silent = !sendEmail;
			fileSelect.publishTask.options.gpx = useImperial;
			fileSelect.publishTask.options.kml = exportVS;
			fileSelect.publishTask.options.nmea = useMetric;
			fileSelect.publishTask.options.csv = saveSD;
			// The three processing options come from preferences, not from the dialog.
			fileSelect.publishTask.options.simplify = Prefs.prefs_simplify;
			fileSelect.publishTask.options.compressKml = Prefs.prefs_compr_kml;
			fileSelect.publishTask.options.compressNmea = Prefs.prefs_compr_nmea;
			fileSelect.publishTask.options.attach = localUOS;
			fileSelect.publishTask.options.publishUos = attachFiles;
			fileSelect.publishTask.options.publishFtp = sharePhoto;
			fileSelect.publishTask.options.dropbox = saveDropBox;
			fileSelect.publishTask.options.skyDrive = saveGoogleDrive;
			fileSelect.publishTask.options.googleDrive = sendfile;
			fileSelect.publishTask.options.merge = bluetoothTele;
			// start() returns a status string; "success" leads to the cloud prompt or an immediate
			// run, and any other value goes to handleResult.
			String taskResult = fileSelect.publishTask.start();
			// A null result counts as a failure and reaches handleResult as "".
			if (taskResult == null) {
				taskResult = "";
			}
			if (taskResult.equalsIgnoreCase("success")) {
				// Any of the three cloud targets means asking for a remote folder and file name
				// before the task runs.
				if (fileSelect.publishTask.options.dropbox || fileSelect.publishTask.options.skyDrive || fileSelect.publishTask.options.googleDrive) {					
					Date now = new Date();
					// Both proposals start as the current local time in yyyy-MM-dd_HHmmss form,
					// e.g. 09:05:07 ends in _090507.
					SimpleDateFormat dcf = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
					String proposedName = dcf.format(now);
					String proposedFileName = dcf.format(now);
					// With a single file both proposals become its last path segment, e.g. /x/run1
					// gives run1.
					if (fileNames.size() == 1) {
						File file = new File((String) fileNames.get(0));
						proposedName = file.getName();
						proposedFileName = file.getName();
					}
					// A configured default remote folder replaces the folder proposal unless it is
					// empty or the #SameAsFileName# marker.
					if (!Prefs.prefs_default_remote_folder.equalsIgnoreCase("#SameAsFileName#") && !Prefs.prefs_default_remote_folder.equalsIgnoreCase("")) {
						proposedName = Prefs.prefs_default_remote_folder;
					}
					// With #FN# or #FixedName# present, the marker is removed, an empty result
					// becomes FixedName, and the date tokens are filled from the service clock;
					// e.g. Runs#FN#_#HH##mm# at 14:30 becomes Runs_1430. Only the folder proposal
					// gets tokens; the file name proposal is left as it was.
					if (proposedName != null && (proposedName.contains("#FixedName#") || proposedName.contains("#FN#"))) {
						proposedName = proposedName.replace("#FN#", "").replace("#FixedName#", "");
						if (proposedName.equalsIgnoreCase("")) {
							proposedName = "FixedName";
						}
						TimeSource now2 = gpsService.getCurrentTime();
						SimpleDateFormat fyyyy = new SimpleDateFormat("yyyy");
						SimpleDateFormat fyy = new SimpleDateFormat("yy");
						SimpleDateFormat fMM = new SimpleDateFormat("MM");
						SimpleDateFormat fdd = new SimpleDateFormat("dd");
						SimpleDateFormat fHH = new SimpleDateFormat("HH");
						SimpleDateFormat fmm = new SimpleDateFormat("mm");
						SimpleDateFormat fss = new SimpleDateFormat("ss");
						SimpleDateFormat fSSS = new SimpleDateFormat("SSS");
						proposedName = proposedName.replace("#yyyy#", fyyyy.format(now2));
						proposedName = proposedName.replace("#yy#", fyy.format(now2));
						proposedName = proposedName.replace("#MM#", fMM.format(now2));
						proposedName = proposedName.replace("#dd#", fdd.format(now2));
						proposedName = proposedName.replace("#HH#", fHH.format(now2));
						proposedName = proposedName.replace("#mm#", fmm.format(now2));
						proposedName = proposedName.replace("#ss#", fss.format(now2));
						proposedName = proposedName.replace("#SSS#", fSSS.format(now2));
					}
					AlertDialog.Builder dinput = new AlertDialog.Builder(fileSelect);
					dinput.setTitle("Cloud");
					EditText nameBox = new EditText(fileSelect);
					nameBox.setSingleLine();
					nameBox.setText(proposedName);
					nameBox.requestFocus();
					nameBox.setSelection(nameBox.getText().length());
					EditText fileNameBox = null;
					// A file name box appears for a single file, or in multi-select when checkBox7
					// (Merge) is on; otherwise the prompt shows only the folder box.
					if (!(fileSelect.multiSelect) || bluetoothTele) {
						fileNameBox = new EditText(fileSelect);
						fileNameBox.setSingleLine();
						fileNameBox.setText(proposedFileName);
					}
					TextView ntxt = new TextView(fileSelect);
					ntxt.setText("Folder name");
					TextView ntxt2 = new TextView(fileSelect);
					ntxt2.setText("File name");
					LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lparams.setMargins(6, 6, 6, 6);
					LinearLayout dlayout = new LinearLayout(fileSelect);
					dlayout.setOrientation(LinearLayout.VERTICAL);
					dlayout.addView(ntxt, lparams);
					dlayout.addView(nameBox, lparams);
					if (fileNameBox != null) {
						dlayout.addView(ntxt2, lparams);
						dlayout.addView(fileNameBox, lparams);
					}
					dinput.setView(dlayout);
					// nameBox fills remoteFolder and fileNameBox fills remoteName.
					dinput.setPositiveButton(R.string.ok, new SendConfirmListener(this, fileSelect.publishTask, nameBox, fileNameBox));
					dinput.setNegativeButton(R.string.cancel, new CancelSendClickListener(this));
					dinput.show();
				} else {
					// With no cloud target the task runs at once: through taskRunner with progress
					// when prefs_async_send is set, otherwise on this thread with its result split
					// on the :+: separator and passed to handleResult.
					if (Prefs.prefs_async_send) {
						fileSelect.publishTask.progressEnabled = true;
						FileSelect.taskRunner.execute(fileSelect.publishTask, fileName);
					} else {
						fileSelect.publishTask.progressEnabled = false;
						String result = fileSelect.publishTask.runTask(fileName);
						fileSelect.publishTask.handleResult(result.split(":\\+:"));
					}
				}
			} else {
				// A non-success status reaches handleResult first; "pending" then ends the click
				// with the dialog still open.
				fileSelect.publishTask.handleResult(taskResult.split(":\\+:"));
				if (taskResult.equalsIgnoreCase("pending")) {
					return;
				}
				// Legacy Dropbox client: the session is rebuilt from the saved key and secret, and
				// accountInfo() checks that they still work.
				if (fileSelect.publishTask.options.dropbox && !AppConfig.useDropboxCore) {
					AppKeyPair dbra =  new AppKeyPair(AppConfig.getAppKey(), AppConfig.getAppSecret());
					AndroidAuthSession dbs =  new AndroidAuthSession(dbra, AppConfig.getAccessType());
					fileSelect.dropboxSession =  new DropboxAPI<>(dbs);
					fileSelect.dropboxToken =  new AccessTokenPair(Prefs.prefs_db_key, Prefs.prefs_db_sec);
					((AndroidAuthSession) fileSelect.dropboxSession.getSession()).setAccessTokenPair(fileSelect.dropboxToken);
					try	{
						fileSelect.dropboxSession.accountInfo();
					} catch (com.dropbox.client2.exception.DropboxException ex) {
						// If the account call fails, a fresh session starts authentication and the
						// click ends with the dialog open, so the user sends again after granting
						// access.
						AppKeyPair dbra2 =  new AppKeyPair(AppConfig.getAppKey(), AppConfig.getAppSecret());
						AndroidAuthSession dbs2 =  new AndroidAuthSession(dbra2, AppConfig.getAccessType());
						fileSelect.dropboxSession =  new DropboxAPI<>(dbs2);
						((AndroidAuthSession) fileSelect.dropboxSession.getSession()).startAuthentication(fileSelect);
						gpsService.showMessage(fileSelect.getString(R.string.please_repeat_your_action_after_granting_dropbox_access_));
						return;
					}
				} else {
					// Core Dropbox client: abort_dropbox with no stored key starts OAuth2 and
					// returns; abort_dropbox with a key falls through and closes the dialog; any
					// other status returns with the dialog open.
					if (fileSelect.publishTask.options.dropbox && AppConfig.useDropboxCore) {
						if (taskResult.equalsIgnoreCase("abort_dropbox")) {
							if (Prefs.prefs_db_key.equalsIgnoreCase("")) {
								gpsService.showMessage(fileSelect.getString(R.string.please_repeat_your_action_after_granting_dropbox_access_));
								Auth.startOAuth2Authentication(fileSelect, AppConfig.getAppKey());
								return;
							}
						} else {
							return;
						}
					}
				}
			}
			// Reached after a run, after the cloud prompt is shown, or after a non-success status
			// that needs no Dropbox sign-in.
			dialog.cancel();
		}
	}
}
