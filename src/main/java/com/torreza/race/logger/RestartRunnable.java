/*
 * Runnable that triggers the ReStart menu action, reaching the GPS activity through three owner
 * links.
 */
package com.torreza.race.logger;

final class RestartRunnable implements Runnable
{
    final RestartClickListener owner;

    RestartRunnable(final RestartClickListener a)
    {owner = a;}

    public final void run()
    {owner.owner.owner.gps.handleMenuItem(R.string.ReStart);}
}
