/*
 * Replays an activity result later by calling mapViewer.onActivityResult with the request code,
 * result code and intent captured at construction, in that order.
 */
package com.torreza.race.logger;

/*
 * Forwards a stored activity result to the MapViewer.
 */
final class ActivityResultRunnable2 implements Runnable {
	final MapViewer mapViewer;
	final int arg1;
	final int arg2;
	final android.content.Intent arg3;

	ActivityResultRunnable2(MapViewer mapviewer, int i, int j, android.content.Intent intent) {
		mapViewer = mapviewer;
		arg1 = i;
		arg2 = j;
		arg3 = intent;
	}

	public final void run() {
		mapViewer.onActivityResult(arg1, arg2, arg3);
	}

}
