package lib.util.timer;

import lib.task.poll.PollTask;

/** PollTask under the names its users give it: onTick() each pass, onPause() once it stops. */
public abstract class RepeatingTask extends PollTask {
	public abstract void onTick();

	public abstract void onPause();

	@Override
	public final void poll() {
		onTick();
	}

	@Override
	public void stop() {
		super.stop();
		onPause();
	}
}
