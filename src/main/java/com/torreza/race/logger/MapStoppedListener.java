/*
 * Reacts to the stopped event by setting the map's live flag and posting a map refresh to the
 * host's handler. A null or non-string payload counts as live. The string live sets the flag to
 * true, and any other string leaves it false. Debug toasts report the payload and the resulting
 * flag, and any throwable is swallowed.
 */
package com.torreza.race.logger;

import com.torreza.DebugLog;
import com.torreza.ToastMode;
import com.torreza.race.events.EventListener;

final class MapStoppedListener implements EventListener
{
    final MapController2 host;

    MapStoppedListener( MapController2 host )
    {
        this.host = host;
    }

    @Override
    public void onEvent( Object event )
    {
        try
        {
            this.host.live = false;

            String msg = null;
            if( event != null && event instanceof String )
            {
                msg = (String) event;
            }

            DebugLog.showToast(this.host.service, this.host.logTag, "onEvent_Stopped: " + msg, ToastMode.debug);
            if( msg == null )
            {
                msg = "live";
            }

            if( msg.equals("live") )
            {
                this.host.live = true;
            }
            else
            {
                try
		{
                    this.host.live = false;
		}
		catch( Exception e )
		{
		    e.printStackTrace();
		}
            }
            DebugLog.showToast(this.host.service, this.host.logTag, "onEvent_Stopped: live: " + this.host.live, ToastMode.debug);

            this.host.handler.post(this.host.refreshTask);
        }
        catch( Throwable e )
        {}
    }
}
