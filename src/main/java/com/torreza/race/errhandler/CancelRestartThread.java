package com.torreza.race.errhandler;

import android.content.Intent;

import com.torreza.race.logger.GPS;

final class CancelRestartThread extends Thread {
	final CancelListener listener;

	CancelRestartThread(CancelListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		// Unlike ErrorRestartThread, this restarts GPS without checking the error count, then
		// finishes.
		Intent intent = new Intent(listener.activity, GPS.class);
		listener.activity.startActivity(intent);
		listener.activity.finish();
	}
}
