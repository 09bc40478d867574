/*
 * Opens a mail chooser prefilled with the support recipient, a Remote Cfg subject and a starter
 * message, then cancels the dialog that holds the button.
 */
package com.torreza.race.logger;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

final class SendFeedbackListener implements android.view.View.OnClickListener {
	final GPS gps;
	final Dialog dialog;

	SendFeedbackListener(GPS gps1, Dialog dialog1) {
		gps = gps1;
		dialog = dialog1;
	}

	public final void onClick(View view) {
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("plain/text");
		intent.putExtra("android.intent.extra.EMAIL", new String[] {"support@app.example"});
		intent.putExtra("android.intent.extra.SUBJECT", "Race Logger - Remote Cfg");
		intent.putExtra("android.intent.extra.TEXT", "Hi, I would like to get more information about Remote Cfg.\n\nI am interested because: ");
		// The mail app is picked through a chooser, so the user chooses which mail app sends the
		// message.
		gps.startActivity(Intent.createChooser(intent, "Send mail..."));
		// The dialog is cancelled after the chooser is launched, so it is gone when the user comes
		// back.
		dialog.cancel();
	}
}
