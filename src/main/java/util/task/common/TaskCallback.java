package util.task.common;

import lib.task.poll.PollTask;

/** PollTask under the names its users give it: refresh() each pass, onStop() once it stops. */
public abstract class TaskCallback extends PollTask {
	public abstract void refresh();

	public abstract void onStop();

	@Override
	public final void poll() {
		refresh();
	}

	@Override
	public void stop() {
		super.stop();
		onStop();
	}
}
