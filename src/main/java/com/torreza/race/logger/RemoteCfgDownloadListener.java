/*
 * Handles the button that downloads the remote configuration. When Prefs.prefs_user is empty, it
 * opens the services dialog instead. Otherwise it closes the credentials dialog, stores the typed
 * remote-config user and password, saves the preferences and asks GPSService to reload the
 * configuration, reporting success or failure in an alert. The quick control menu, menu titles,
 * displays and map track layer are then refreshed to match the current settings.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

final class RemoteCfgDownloadListener implements android.view.View.OnClickListener {

	final GPS gps;
	final Button button;
	final Dialog dialog;
	final EditText userField;
	final EditText passwordField;
	final GPSService service;
	
	RemoteCfgDownloadListener(GPS gps, Button button, Dialog dialog,
			EditText userField, EditText passwordField, GPSService service) {
		
		this.gps = gps;
		this.button = button;
		this.dialog = dialog;
		this.userField = userField;
		this.passwordField = passwordField;
		this.service = service;
	}
	
	public final void onClick(View view) {
		if (Prefs.prefs_user.equalsIgnoreCase("")) {
			gps.showServicesDialog(button);
		} else {
			dialog.cancel();
			Prefs.prefs_rcfg_user = userField.getText().toString();
			Prefs.prefs_rcfg_pw = passwordField.getText().toString();
			// The credentials are saved before reloadConfig is called.
			Prefs.savePreferencesInternal(true, false);
			try {
				// Any exception from the reload takes the failure branch below, after its stack
				// trace is printed.
				service.reloadConfig();
				AlertDialog.Builder builder2 = new AlertDialog.Builder(gps);
				builder2.setTitle("RemoteCfg");
				// Shows StringRes.errorMessage even on success, so any reload notes reach the
				// user.
				builder2.setMessage("Configuration has been downloaded: \n\n"
						+ StringRes.errorMessage);
				builder2.setPositiveButton(R.string.ok,
						new ConfirmOkListener(this));
				builder2.show();
			} catch (Exception exception1) {
				exception1.printStackTrace();
				AlertDialog.Builder builder1 = new AlertDialog.Builder(gps);
				builder1.setTitle("RemoteCfg");
				builder1.setMessage("Failure while dowloading configuration. Please check network connection and try again.");
				builder1.setPositiveButton(R.string.ok,
						new FailureOkListener(this));
				builder1.show();
			}
			// This refresh runs whether the reload succeeded or threw, and it runs while the
			// result alert is still on screen.
			gps.buildQuickControlMenu(gps.contentView2);
			gps.refreshMenuTitles();
			// Each display and the map controller may be absent, so each one is updated only when
			// it is present.
			if (gps.primaryDisplay != null)
				gps.primaryDisplay.updateSettings();
			if (gps.secondaryDisplay != null)
				gps.secondaryDisplay.updateSettings();
			if (gps.mapController != null)
				gps.mapController.resetTrackLayer();
		}
	}
}
