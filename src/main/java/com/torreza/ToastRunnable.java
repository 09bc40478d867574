/*
 * Carries an activity, message and duration so that DebugLog can post a toast through
 * runOnUiThread; run then shows it on the UI thread.
 */
package com.torreza;

import android.app.Activity;
import android.widget.Toast;

final class ToastRunnable implements Runnable {
	final Activity ctx;
	final String msg;
	final int duration;

	ToastRunnable(final Activity ctx, final String msg, final int duration) {
		this.ctx = ctx;
		this.msg = msg;
		this.duration = duration;
	}

	@Override
	public final void run() {
		Toast.makeText(ctx,  msg,  duration).show();
	}
}
