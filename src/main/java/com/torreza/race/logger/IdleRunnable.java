/*
 * Runnable bound to a LocationTracker whose run method does nothing.
 */
package com.torreza.race.logger;

final class IdleRunnable implements Runnable
{
    final LocationTracker tracker;

    IdleRunnable( LocationTracker tracker )
    {
	this.tracker = tracker;
    }

    @Override
    public final void run()
    {
    }
}
