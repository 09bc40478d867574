/*
 * Runnable that triggers the ReStart menu action on the GPS activity reached through the owning
 * listener.
 */
package com.torreza.race.logger;

final class LogDirRestartRunnable implements Runnable
{
    final LogDirSelectedCallback owner;

    LogDirRestartRunnable(final LogDirSelectedCallback a)
    {owner = a;}

    public final void run()
    {owner.owner.gps.handleMenuItem(R.string.ReStart);}
}
