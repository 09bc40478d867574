package com.torreza.race.errhandler;

import android.content.Intent;

import com.torreza.race.logger.GPS;

final class ErrorRestartThread extends Thread {
	final CancelDialogListener activity;

	ErrorRestartThread(CancelDialogListener activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// GPS is relaunched only while the error count is at most 5; the activity is finished
		// either way.
		if (ErrorActivity.errorCount <= 5) {
			Intent intent = new Intent(activity.activity, GPS.class);
			activity.activity.startActivity(intent);
		}
		activity.activity.finish();
	}
}
