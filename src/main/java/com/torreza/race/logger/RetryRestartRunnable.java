/*
 * Runnable that triggers the ReStart menu action on the listener's GPS activity.
 */
package com.torreza.race.logger;

final class RetryRestartRunnable implements Runnable
{
    final RetryClickListener2 parent;

    RetryRestartRunnable(final RetryClickListener2 a)
    {parent = a;}

    public final void run()
    {parent.gps.handleMenuItem(R.string.ReStart);}
}
