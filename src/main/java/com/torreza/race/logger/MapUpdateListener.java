/*
 * On each update event, marks the map as live and posts the refresh task to the host's handler,
 * swallowing any throwable.
 */
package com.torreza.race.logger;

import com.torreza.race.events.EventListener;

final class MapUpdateListener implements EventListener
{
    final MapController2 host;

    MapUpdateListener( MapController2 host )
    {
        this.host = host;
    }

    @Override
    public void onEvent( Object event )
    {
        try
        {
            this.host.live = true;
            this.host.handler.post(this.host.refreshTask);
        }
        catch( Throwable e )
        {}
    }
}
