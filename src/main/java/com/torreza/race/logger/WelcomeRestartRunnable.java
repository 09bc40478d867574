/*
 * Runnable posted by WelcomeClickListener that passes R.string.ReStart to gps.handleMenuItem, the
 * same method IndexClickListener calls.
 */
package com.torreza.race.logger;

final class WelcomeRestartRunnable
	implements Runnable
{
	final WelcomeClickListener owner;

	WelcomeRestartRunnable(WelcomeClickListener paramWelcomeClickListener)
	{
		this.owner = paramWelcomeClickListener;
	}

	public final void run()
	{
		this.owner.gps.handleMenuItem(R.string.ReStart);
	}
}
