/*
 * Re-checks the export options whenever a watched checkbox changes, and enables or disables the
 * send button to match. It ignores which box changed and reads the whole set each time, so the
 * button state depends only on the current checks. Rule failures are reported through the GPS
 * service's showMessage.
 */
package com.torreza.race.logger;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

final class FormatCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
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

	final Button sendButton;

	final GPSService gpsService;

	FormatCheckChangeListener(FileSelect fileSelect0, CheckBox box1, CheckBox box2, CheckBox box3, CheckBox box4, CheckBox box5, CheckBox box6, CheckBox box7, CheckBox box8, CheckBox box9, CheckBox box10, CheckBox box11, CheckBox box12, CheckBox box13, Button sendButton0, GPSService gpsService0) {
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
		sendButton = sendButton0;
		gpsService = gpsService0;
	}

	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		boolean localUOS = checkBox1.isChecked();
		boolean attachFiles = checkBox2.isChecked();
		checkBox3.isChecked();
		checkBox4.isChecked();
		checkBox5.isChecked();
		checkBox6.isChecked();
		checkBox7.isChecked();
		checkBox8.isChecked();
		boolean sendEmail = checkBox9.isChecked();
		boolean useMetric = checkBox10.isChecked();
		boolean useImperial = checkBox11.isChecked();
		boolean exportVS = checkBox12.isChecked();
		boolean saveSD = checkBox13.isChecked();
		// Counts the checked boxes among checkBox10 to checkBox13; e.g. only checkBox12 checked
		// gives a score of 1, and none checked gives 0.
		int score = 0;
		if (useMetric) {
			score = 1;
		}
		if (useImperial) {
			score++;
		}
		if (exportVS) {
			score++;
		}
		if (saveSD) {
			score++;
		}
		// The button starts enabled and each rule below may disable it; both rules can fire on one
		// change, which shows two messages.
		sendButton.setEnabled(true);
		// The first two boxes depend on checkBox9: with checkBox1 or checkBox2 on and checkBox9
		// off, sending is blocked.
		if (!sendEmail && (localUOS || attachFiles)) {
			sendButton.setEnabled(false);
			gpsService.showMessage("In order to Attach or use UOS, SendEMail needs to be checked.");
		}
		// No format chosen among the last four boxes also blocks sending.
		if (score == 0) {
			gpsService.showMessage(fileSelect.getString(R.string.please_select_at_least_1_format_));
			sendButton.setEnabled(false);
		}
	}
}
