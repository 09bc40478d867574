package lib.task.poll;

import android.os.Handler;
import android.os.Looper;

/**
 * A task that calls poll() on the main thread every interval until it is finished, stopped or
 * cancelled. The dialogs that fill their fields from a fix run on it.
 */
public abstract class PollTask implements Runnable {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long interval;
	private boolean running;

	/** One pass of the task. */
	public abstract void poll();

	/** Polls now and then every interval ms. */
	public final void start(long interval) {
		this.interval = interval;
		running = true;
		handler.removeCallbacks(this);
		handler.post(this);
	}

	@Override
	public final void run() {
		if (running) {
			poll();
			if (running) {
				handler.postDelayed(this, interval);
			}
		}
	}

	/** Ends the polling; a task that holds something overrides this to release it. */
	public void stop() {
		running = false;
		handler.removeCallbacks(this);
	}

	/** Ends the polling, then lets the task release what it holds. */
	public final void finish() {
		running = false;
		handler.removeCallbacks(this);
		stop();
	}

	public final void cancel() {
		finish();
	}
}
